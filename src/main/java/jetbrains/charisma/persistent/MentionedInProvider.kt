/*
 * A source of mentions, with one lookup for issues and one for articles, whose sequences
 * MentionedInProviders concatenates.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue

interface MentionedInProvider {
  fun loadMentionedInData(issue: XdIssue): Sequence<MentionedIn>
  fun loadMentionedInData(article: XdArticle): Sequence<MentionedIn>
}
