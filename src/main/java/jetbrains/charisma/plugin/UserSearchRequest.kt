package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel
import kotlinx.dnq.query.XdQuery

/**
 * The saved searches of a user and the detail level of their issue list.
 */
abstract class UserSearchRequest {
    abstract val owner: XdUser

    abstract var detailLevel: XdDetailLevel?

    abstract val savedQueries: XdQuery<XdSavedQuery>

    abstract fun save(name: String, query: String?): XdSavedQuery

    abstract fun save(name: String, contextFolder: XdIssueFolder?, query: String?): XdSavedQuery
}
