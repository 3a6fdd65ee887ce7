/*
 * Configures UsagesCalculator for user groups: issues reach groups through "permittedGroup", and
 * the query engine supplies the group type and secured-issues link id.
 */
package jetbrains.charisma.persistent.queries.usages

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine

object UserGroupsUsagesHandler : UsagesCalculator() {
  override val YouTrackTransientQueryEngine.entityType: Int
    get() = userGroupType

  override val issueToEntityLinkName: String
    get() = "permittedGroup"

  override val YouTrackTransientQueryEngine.entityToIssueLinkId: Int
    get() = securedIssuesLinkId
}
