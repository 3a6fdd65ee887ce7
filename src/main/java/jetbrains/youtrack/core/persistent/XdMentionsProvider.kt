package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.article.XdTextMetadata
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdMutableQuery
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface XdMentionsProvider {

    /**
     * Mutable queries, so callers can add or remove mentioned issues and users.
     */
    val mentionedIssues: XdMutableQuery<XdIssue>

    val mentionedUsers: XdMutableQuery<XdUser>

    val mentionedArticles: XdMutableQuery<XdArticle>

    /** Ranges of the mentions in the texts, kept in step when a mentioned id is renamed. */
    val textMetadatas: XdMutableQuery<XdTextMetadata>

    val usesMarkdown: Boolean

}
