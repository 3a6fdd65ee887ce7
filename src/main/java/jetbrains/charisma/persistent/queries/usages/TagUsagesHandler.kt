/*
 * Configures UsagesCalculator for tags: issues reach tags through the "tags" link, and the query
 * engine supplies the tag type and reverse link id.
 */
package jetbrains.charisma.persistent.queries.usages

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine

object TagUsagesHandler : UsagesCalculator() {
  override val issueToEntityLinkName: String = "tags"

  override val YouTrackTransientQueryEngine.entityType: Int
    get() = issueTagType

  override val YouTrackTransientQueryEngine.entityToIssueLinkId: Int
    get() = issuesLinkId
}
