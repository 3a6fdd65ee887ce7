/*
 * Keeps sharing settings in step with user group changes: a merge repoints every setting from the
 * old group to the new one, and a usage check reports whether any setting references a group.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdSharingSettings

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty

import org.springframework.stereotype.Service

@Service
open class SharingSettingsUserGroupMergeHandler : XdUserGroupMergeHandler {

    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        XdSharingSettings.filter { it.userGroup eq from }.asSequence().forEach { it.userGroup = to }
    }

    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        // Matching settings are deleted rather than moved to the successor.
        XdSharingSettings.filter { it.userGroup eq deleted }.asSequence().forEach { it.delete() }
    }

    override fun hasUsages(group: XdUserGroup) = XdSharingSettings.filter { it.userGroup eq group }.isNotEmpty
}
