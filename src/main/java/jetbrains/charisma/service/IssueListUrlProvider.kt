/*
 * Builds issue-list URLs for a search query, optionally scoped to an issue folder.
 */
package jetbrains.charisma.service

import java.io.UnsupportedEncodingException
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

interface IssueListUrlProvider {
    @Throws(UnsupportedEncodingException::class)
    fun getUrl(query: String?): String

    fun getUrl(query: String?, folder: XdIssueFolder?): String

}
