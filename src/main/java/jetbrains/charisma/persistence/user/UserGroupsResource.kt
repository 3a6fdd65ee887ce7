/*
 * Serves user groups under /groups as a root sequence resource over XdUserGroup. Reading requires
 * READ_USERGROUP and changes require CREATE_USERGROUP, both checked for the logged-in user. With a
 * null or blank query, listing returns all groups. Otherwise userGroupService matches the query
 * against its prefix trees and each hit is wrapped as a UserGroup.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.Path

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.youtrack.api.service.userGroupService
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource

import org.springframework.stereotype.Component

@Component
@Path("/groups")
class UserGroupsResource : XodusRootEntitySequenceResource(gapStoreProvider, XdUserGroup) {

    override fun assertAccess() {
        assertAccess(security.hasPermission(loggedInUser, Permission.READ_USERGROUP))
    }

    override fun assertUpdateAccess() {
        assertAccess(security.hasPermission(loggedInUser, Permission.CREATE_USERGROUP))
    }

    override fun filterAll(query: String?): Sequence<DatabaseEntity> {
        return if (query.isNullOrBlank()) {
            super.getAll()
        } else {
            // The non-null assertion cannot fail here, because isNullOrBlank has already excluded
            // null.
            userGroupService.filterGroupsInPrefixTrees(query!!)
                    .map { XodusDatabase.wrap(UserGroup::class.java, it.entity) }
        }
    }
}
