/*
 * Holds an issue count request's query, folder and unresolved-only flag alongside the resulting
 * count, all as nullable delegated properties under the fixed id "count".
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.nullableDelegate

class IssueCountResponse : DelegateProvider<IssueCountResponse>() {

    override val id: String = "count"

    var query: String? by nullableDelegate()
    var folder: IssueFolder? by nullableDelegate()
    var unresolvedOnly: Boolean? by nullableDelegate()

    /**
     * Result field, kept separate from the three request inputs above.
     */
    var count: Long? by nullableDelegate()

    override fun isAccessible(): Boolean {
        return true
    }
}
