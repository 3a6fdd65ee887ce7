/*
 * Keeps child values that are non-draft issues passing canAccess. The parent entity is ignored and
 * non-Issue values are dropped.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.Entity

private object ReportedIssuesChildFilter : (Entity, Any?) -> Boolean {

    override fun invoke(entity: Entity, value: Any?) = value is Issue && !value.isDraft && value.canAccess()
}

fun reportedIssuesChildFilter(): (Entity, Any?) -> Boolean = ReportedIssuesChildFilter
