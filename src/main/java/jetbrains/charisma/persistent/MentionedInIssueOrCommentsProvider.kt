/*
 * Collects the places that mention an issue or an article. Each mentioning issue becomes a
 * MentionedIn holding only that wrapped issue. Each mentioning comment becomes one holding its
 * parent issue plus the comment. Issue entries come ahead of comment entries.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Service

@Service
class MentionedInIssueOrCommentsProvider : MentionedInProvider {
  override fun loadMentionedInData(issue: XdIssue): Sequence<MentionedIn> {
    return issue.mentionedInIssues.asSequence().map {
      MentionedIn(XodusDatabase.wrap(Issue::class.java, it.entity))
    } + issue.mentionedInIssueComments.asSequence().filter { !it.deleted }.map {
      MentionedIn(XodusDatabase.wrap(Issue::class.java, it.issue.entity), XodusDatabase.wrap(IssueComment::class.java, it.entity))
    }
  }

  override fun loadMentionedInData(article: XdArticle): Sequence<MentionedIn> {
    return article.mentionedInIssues.asSequence().map {
      MentionedIn(XodusDatabase.wrap(Issue::class.java, it.entity))
    } + article.mentionedInIssueComments.asSequence().filter { !it.deleted }.map {
      MentionedIn(XodusDatabase.wrap(Issue::class.java, it.issue.entity), XodusDatabase.wrap(IssueComment::class.java, it.entity))
    }
  }
}
