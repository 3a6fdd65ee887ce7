/*
 * Finds, for an issue, the external links provider that handles it, among all provider beans in
 * the container.
 */
package jetbrains.charisma.persistent

import jetbrains.youtrack.core.persistent.issue.XdIssue

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("externalIssueLinksProviders")
class ExternalIssueLinksProviders {
  /**
   * The injection is optional, so with no provider beans the collection stays empty and forIssue
   * returns null.
   */
  @Autowired(required = false)
  var providers: Collection<ExternalIssueLinksProvider> = emptyList()

  /**
   * The collection's order decides which provider wins when several accept the same issue.
   */
  fun forIssue(issue: XdIssue) = providers.firstOrNull { it.accept(issue)}
}
