/*
 * Ties user-group lifecycle events to role assignments held by a group. Deleting a group deletes
 * every XdAssignedRole whose holder it was. hasUsages reports whether any such assignment exists,
 * and a group merge changes nothing here.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.user.XdAssignedRole
import jetbrains.youtrack.core.persistent.user.XdUserGroup

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty

import org.springframework.stereotype.Service

@Service
open class UserRoleGroupMergeHandler: UserGroupMergeHandler {
    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
    }

    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        // Selects assignments by holder alone, so each role the deleted group held is removed
        // rather than moved to the successor.
        XdAssignedRole.filter {
            it.holder eq deleted
        }.asSequence().forEach {
            it.delete()
        }
    }

    override fun hasUsages(group: XdUserGroup): Boolean {
        return XdAssignedRole.filter {
            it.holder eq group
        }.isNotEmpty;
    }
}
