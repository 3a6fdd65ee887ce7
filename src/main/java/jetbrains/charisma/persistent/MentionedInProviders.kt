/*
 * Merges the mentions from every injected MentionedInProvider bean into one list.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("mentionedInProviders")
class MentionedInProviders {

  @Autowired
  lateinit var providers: Collection<MentionedInProvider>

  fun loadMentionedInData(issue: XdIssue): List<MentionedIn> {
    // flatMap drains each provider's sequence in turn, so the mapping inside those sequences runs
    // here; with no providers the result is empty.
    return providers.flatMap { it.loadMentionedInData(issue) }
  }

  fun loadMentionedInData(issue: XdArticle): List<MentionedIn> {
    return providers.flatMap { it.loadMentionedInData(issue) }
  }
}
