/*
 * Request body for issue export, carrying either a list of issues or a query with an optional
 * folder and an unresolved-only flag.
 */
package jetbrains.charisma.persistent.export

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.SingletonEntity

@RestInternal
open class IssuesExportRequest : SingletonEntity() {

    var folder by nullableDelegate<IssueFolder>()
    var query by string()
    var unresolvedOnly by boolean()
    var issues by nullableDelegate<List<Issue>>()

    /**
     * Open to anyone, since the export resource checks access to each listed issue separately.
     */
    override fun isAccessible() = true
}
