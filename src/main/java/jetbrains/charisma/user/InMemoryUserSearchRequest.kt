package jetbrains.charisma.user

import jetbrains.charisma.plugin.UserSearchRequest
import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery

/**
 * Guest search settings held only in memory. A saved search needs a stored search request, so the guest has none
 * and cannot save one.
 */
class InMemoryUserSearchRequest : UserSearchRequest() {
    override val owner: XdUser
        get() = userService.guest

    @Volatile
    override var detailLevel: XdDetailLevel? = null

    override val savedQueries: XdQuery<XdSavedQuery>
        get() = emptyQuery(XdSavedQuery)

    override fun save(name: String, query: String?): XdSavedQuery =
        throw UnsupportedOperationException("User " + owner.login + " has no stored search request")

    override fun save(name: String, contextFolder: XdIssueFolder?, query: String?): XdSavedQuery = save(name, query)
}
