/*
 * Describes a document that belongs to a project. It has a reporter, optional summary and
 * description, a readable id, and mutable queries of the issues and articles it mentions,
 * including mentions in its comments.
 */
package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdMutableQuery

interface XdProjectDocument {
    var project: XdProject
    var reporter: XdUser
    var summary: String?
    var description: String?
    val idReadable: String

    /** The issues and articles mentioned in the document or its comments. */
    val allMentionedIssues: XdMutableQuery<XdIssue>
    val allMentionedArticles: XdMutableQuery<XdArticle>
}
