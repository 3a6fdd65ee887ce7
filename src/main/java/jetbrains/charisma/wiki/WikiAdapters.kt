/*
 * WikiMarkup resolves issue ids, logins, attachment names and commit hashes through
 * WikiAppContextProvider and renders the returned adapters; a null answer leaves the text
 * unlinked.
 */
package jetbrains.charisma.wiki

/**
 * What the wiki processor needs from the application: issues, users, attachments and links.
 */
interface WikiAppContextProvider {
    val isRtlEnabled: Boolean

    fun getIssueListUrlUrl(query: String?): String

    fun getIssueById(id: String?): WikiIssueAdapter?

    fun getUserByLogin(login: String): WikiUserAdapter?

    fun getAttachmentByName(issue: WikiIssueAdapter?, name: String?): WikiAttachmentAdapter?

    fun getVcsLink(issue: WikiIssueAdapter?, hash: String?): String?
}

interface WikiIssueAdapter {
    val id: String
    val idReadable: String
    val summary: String?
    val isResolved: Boolean

    /**
     * The absolute flag comes from the globalIssueLinks setting.
     */
    fun getUrl(absolute: Boolean): String
}

interface WikiUserAdapter {
    val id: String
    val login: String
    val fullName: String
    val isAccessible: Boolean

    fun getProfileUrl(absolute: Boolean): String
}

interface WikiAttachmentAdapter {
    fun getUrl(fromWorkflow: Boolean): String
}
