/*
 * Allows an update exactly when the profile of this rule's user may be updated, and isUpdatable
 * returns the same answer as canUpdate.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Secured
import jetbrains.youtrack.core.persistent.user.XdUser

interface SecuredWatchRule : Secured {
    val user: XdUser?

    override fun canUpdate(): Boolean {
        return User.canUpdateProfile(this.user)
    }

    override fun isUpdatable(): Boolean {
        return this.canUpdate()
    }
}
