/*
 * Builds issue-list URLs from the location service's context path or from a folder's own issues
 * URL, adding the query form-encoded as UTF-8 in a q parameter.
 */
package jetbrains.charisma.service

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import jetbrains.charisma.persistent.issueFolders.issueFoldersMapping
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("issueListUrlProvider")
class IssueListUrlProviderImpl : IssueListUrlProvider {

    @Autowired
    lateinit var localeService: YoutrackLocationService

    @Throws(UnsupportedEncodingException::class)
    override fun getUrl(query: String?): String {
        val issuesPath = "${localeService.contextPath}/issues"
        // Null and empty queries both give the bare path; otherwise "a b" becomes "/issues?q=a+b"
        // after the context path.
        if (query == null || query.isEmpty()) {
            return issuesPath
        }
        return "$issuesPath?q=${URLEncoder.encode(query, "UTF-8")}"
    }

    override fun getUrl(query: String?, folder: XdIssueFolder?): String {
        if (folder == null) {
            return getUrl(query)
        }
        val f = issueFoldersMapping.wrap(folder.entity)
        // Here only a null query gives the bare folder URL; a null folder falls back to the plain
        // list URL.
        if (query == null) {
            return f.issuesUrl
        }
        return "${f.issuesUrl}?q=${URLEncoder.encode(query, "UTF-8")}"
    }

}
