package jetbrains.charisma.persistence.user.profile

import javax.ws.rs.ForbiddenException

import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation

/**
 * A REST view of one user's profile: readable where the user's profile may be read, changed only by whoever may
 * update that user's profile.
 */
interface SecuredUserProfile {
    fun getUser(): XdUser

    fun isProfileAccessible(): Boolean = userProfileService.isProfileAccessible(Operation.READ, getUser())

    fun processChanges(changes: () -> Unit) {
        if (!userProfileService.isProfileAccessible(Operation.UPDATE, getUser())) {
            throw ForbiddenException("You can't update this user's profile")
        }
        try {
            changes()
        } catch (e: UnsupportedOperationException) {
            // a profile that can't be changed (the guest's) refuses the change
            throw ForbiddenException(e.message)
        }
    }
}
