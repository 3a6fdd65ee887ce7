package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.issue.XdIssue

import org.springframework.beans.factory.annotation.Autowired

class ExternalIssueLinksProviders {
  @Autowired(required = false)
  lateinit var providers: Collection<ExternalIssueLinksProvider>

  /**
   * The first accepting provider wins, so collection order decides; null when none accepts.
   */
  fun forIssue(issue: XdIssue) = providers.firstOrNull { it.accept(issue)}
}
