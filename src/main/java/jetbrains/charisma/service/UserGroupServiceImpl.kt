/*
 * Spring service for user groups: prefix search over the shared prefix trees, keyed by the
 * injected userGroupTreeKey, and picking the group with the most members from a user's groups.
 */
package jetbrains.charisma.service

import com.github.penemue.keap.SortedIterable
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.UserGroupTreeKey
import jetbrains.youtrack.api.service.UserGroupService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("userGroupService")
public open class UserGroupServiceImpl : UserGroupService {

  /**
   * Injected by Spring; reading this lateinit property before injection throws.
   */
  @Autowired
  public lateinit var userGroupTreeKey: UserGroupTreeKey

  override fun filterGroupsInPrefixTrees(query: String): Sequence<XdUserGroup> {
    return prefixTrees.read(userGroupTreeKey) { tree -> tree.filterByPrefix(query) }
  }

  override fun getMostRelatedGroup(project: XdProject?, user: XdUser): XdUserGroup? {
    //mostRelatedGroup is the group with the largest number of users
    val unsortedGroups =
            user.groups.query(XdUserGroup::allUsersGroup ne true)
                    .asIterable()
                    .map { it to it.users.size() }

    if (unsortedGroups.isEmpty()) return null
    // Sorted ascending by member count, so the last pair holds the group with the most users.
    val sortedGroups = SortedIterable(unsortedGroups, compareBy { pair -> pair.second })
    return sortedGroups.lastOrNull()?.first
  }

}
