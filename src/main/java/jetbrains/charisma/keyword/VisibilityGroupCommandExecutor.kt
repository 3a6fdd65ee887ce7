/*
 * Applies one user group to an issue's permittedGroup and permittedUser lists in add, remove or
 * set mode. A null group stands for "all users": it clears both lists unless the command is a
 * remove.
 */
package jetbrains.charisma.keyword

import jetbrains.charisma.persistence.security.UserGroupImpl
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUserGroup

class VisibilityGroupCommandExecutor(private val visibilityGroup: XdUserGroup?,
                                     commandType: PredefinedCommandType?,
                                     commandList: ICommandList)
    : VisibilityCommandExecutor(commandType, commandList) {

    /**
     * A null group is shown as the localized all-users group name.
     */
    override fun getDebugDescription(): String? = visibilityGroup?.name ?: UserGroupImpl.getAllUsersGroupNameInLocale()

    override fun doExecute(issue: XdIssue) {

        if (visibilityGroup != null) {
            if (isAdd) {
                issue.permittedGroup.add(visibilityGroup)
            } else if (isRemove) {
                issue.permittedGroup.remove(visibilityGroup)
            } else {
                // Set mode replaces every permitted group with this one and also drops all
                // individually permitted users.
                issue.permittedGroup.clear()
                issue.permittedGroup.add(visibilityGroup)
                issue.permittedUser.clear()
            }
        } else if (!isRemove) {
            issue.permittedGroup.clear()
            issue.permittedUser.clear()
        }
    }

}
