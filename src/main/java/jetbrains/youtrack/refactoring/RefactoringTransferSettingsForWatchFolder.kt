/*
 * Moves each watch folder's old sharing links into its permitted group sets, then marks the
 * refactoring applied. A sharingSetting grants its group read access, and an updateShareSetting
 * grants update and read access. A setting without a group falls back to the all-users group.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistent.xdAllUsersGroup
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlinx.dnq.toXd

class RefactoringTransferSettingsForWatchFolder : XdRefactoring() {
  override fun apply() {
    XdWatchFolder.all().processInBatches("processed %d sharing settings") { folder ->

      var link = folder.entity.getLink("sharingSetting")
      if (link != null) {
        var group = link.userGroup()
        folder.permittedReadUserGroups.add(group ?: xdAllUsersGroup)
      }

      link = folder.entity.getLink("updateShareSetting")
      if (link != null) {
        var group = link.userGroup()
        folder.permittedUpdateUserGroups.add(group ?: xdAllUsersGroup)
        folder.permittedReadUserGroups.add(group ?: xdAllUsersGroup)
      }
    }
    markApplied()
  }

  /**
   * The "userGroup" link is read off the old setting entity; a missing link gives null, which
   * callers replace with the all-users group.
   */
  private fun Entity.userGroup(): XdUserGroup? {
    val link = getLink("userGroup")
    return if (link != null) link.toXd<XdUserGroup>() else null
  }

}
