/*
 * Keeps organizations' denormalized user data in step with group membership. When a user group's
 * users change, each organization that includes that group recalculates its users before
 * constraints are checked.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
open class OrganizationUserDenormalizationListener : SelfRegisteredXdListener<XdUserGroup>() {
    override fun updatedSyncBeforeConstraints(old: XdUserGroup, current: XdUserGroup) {
        if (current hasChanges XdUserGroup::users) {
            // This query finds every organization containing the group, so a group shared by
            // several organizations refreshes each of them.
            val organizations = XdOrganization.query(XdOrganization::groups contains current).toList()
            organizations.forEach {
                it.denormalizeUsers()
            }
        }
    }
}
