/*
 * Extends the context for searches with an optional ordered-entities listener, a mutable current
 * activity and context folders, and a folder-enclosure check.
 */
package jetbrains.youtrack.api.context

import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import kotlinx.dnq.XdEntity

interface ISearchContext : IContext {
    val orderedEntitiesListener: OrderedEntitiesListener?

    var currentActivity: IContext.Activity?

    var contextFolders: Iterable<XdIssueFolder>?

    fun isEncloseByIssueFolder(issueFolder: XdEntity): Boolean
}
