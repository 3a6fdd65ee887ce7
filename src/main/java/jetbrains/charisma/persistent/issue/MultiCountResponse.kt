/*
 * Always-accessible resource with the fixed id "count". Its counts property holds a nullable list
 * of IssueCountResponse entries.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.nullableDelegate

open class MultiCountResponse : DelegateProvider<MultiCountResponse>() {
    override val id = "count"
    var counts: List<IssueCountResponse>? by nullableDelegate()

    override fun isAccessible(): Boolean = true
}
