package jetbrains.youtrack.api.markup

import jetbrains.youtrack.core.persistent.XdAttachment
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * The users, issues and articles that a text mentions, in the order they appear, and the attachments of the context
 * issue that it embeds.
 */
data class MentionedEntities(val users: List<XdUser>, val issues: List<XdIssue>, val articles: List<XdArticle>, val files: List<XdAttachment> = emptyList())
