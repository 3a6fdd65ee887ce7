/*
 * Keeps watch folder and issue tag access lists consistent when users or groups are merged or
 * deleted. Each handler method runs one filtered query per access collection, walks the matching
 * entities and edits that collection in place. Merges swap the old user or group for the surviving
 * one, while deletions only remove the old reference. hasUsages reports a group as used only when
 * a watch folder's read or update group list holds it.
 */
package jetbrains.charisma.service

import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty

import org.springframework.stereotype.Service

/**
 * One bean serves both handler interfaces, so user events and group events share the same set of
 * collections.
 */
@Service
class WatchFolderUserGroupMergeHandler : UserGroupMergeHandler, UserMergeHandler {
    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        // Remove comes before add on each folder, so `from` is replaced by `to`; when `from` and
        // `to` are the same group, the group is removed and then put back.
        XdWatchFolder.filter { it.permittedReadUserGroups contains from }.asIterable().forEach {
            it.permittedReadUserGroups.remove(from)
            it.permittedReadUserGroups.add(to)
        }

        XdWatchFolder.filter { it.permittedUpdateUserGroups contains from }.asIterable().forEach {
            it.permittedUpdateUserGroups.remove(from)
            it.permittedUpdateUserGroups.add(to)
        }

        // Tags get the same replacement, so a tag shared with `from` becomes shared with `to`.
        XdIssueTag.filter { it.permittedTagGroups contains from }.asIterable().forEach {
            it.permittedTagGroups.remove(from)
            it.permittedTagGroups.add(to)
        }
    }

    override val priority: Int
        get() = 1000

    override fun userMerged(from: XdUser, into: XdUser) {
        XdWatchFolder.filter { it.permittedReadUsers contains from }.asIterable().forEach {
            it.permittedReadUsers.remove(from)
            it.permittedReadUsers.add(into)
        }

        XdWatchFolder.filter { it.permittedUpdateUsers contains from }.asIterable().forEach {
            it.permittedUpdateUsers.remove(from)
            it.permittedUpdateUsers.add(into)
        }

        XdIssueTag.filter { it.permittedTagUsers contains from }.asIterable().forEach {
            it.permittedTagUsers.remove(from)
            it.permittedTagUsers.add(into)
        }
    }

    /**
     * The successor is not used: the deleted group is dropped and nothing takes its place, so a
     * folder whose only read group was `deleted` ends with an empty read group list.
     */
    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        XdWatchFolder.filter { it.permittedReadUserGroups contains deleted }.asIterable().forEach {
            it.permittedReadUserGroups.remove(deleted)
        }

        XdWatchFolder.filter { it.permittedUpdateUserGroups contains deleted }.asIterable().forEach {
            it.permittedUpdateUserGroups.remove(deleted)
        }
        XdIssueTag.filter { it.permittedTagGroups contains deleted }.asIterable().forEach {
            it.permittedTagGroups.remove(deleted)
        }
    }

    /**
     * Tag group lists are not checked here, so a group that appears only on tags yields false.
     */
    override fun hasUsages(group: XdUserGroup) =
            XdWatchFolder.filter { it.permittedReadUserGroups contains group }.isNotEmpty()
                    || XdWatchFolder.filter { it.permittedUpdateUserGroups contains group }.isNotEmpty()

    /**
     * Like groupDeleted, this ignores `successor` and only removes `deleted` from folder read and
     * update lists and from tag user lists.
     */
    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        XdWatchFolder.filter { it.permittedReadUsers contains deleted }.asIterable().forEach {
            it.permittedReadUsers.remove(deleted)
        }

        XdWatchFolder.filter { it.permittedUpdateUsers contains deleted }.asIterable().forEach {
            it.permittedUpdateUsers.remove(deleted)
        }
        XdIssueTag.filter { it.permittedTagUsers contains deleted }.asIterable().forEach {
            it.permittedTagUsers.remove(deleted)
        }
    }
}
