/*
 * Blocks renaming or removing a user whose previous login is guest, matched without regard to
 * case. Both listener hooks run before constraints are checked, and each builds a localized
 * message naming the old login. They pass that message to the shared check, which throws a
 * constraint validation error.
 */
package jetbrains.charisma.service

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.youtrack.core.l10n.getLocalizer
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class PredefinedUserChangesListener : SelfRegisteredXdListener<XdUser>() {

    override fun updatedSyncBeforeConstraints(old: XdUser, current: XdUser) {
        // Only a change to the login triggers the check, so other edits to the guest account still
        // go through.
        if (old.hasChanges(XdUser::login)) {
            checkCanUpdateUser(old, getLocalizer().localizedMsg("User.Renaming_{user_name}_is_prohibited",
                    old.getOldValue(XdUser::login)
            ))
        }
    }

    override fun removedSyncBeforeConstraints(removed: XdUser) {
        checkCanUpdateUser(removed, getLocalizer().localizedMsg("User.Removing_{user_name}_is_prohibited",
                removed.getOldValue(XdUser::login)
        ))
    }

    // The built-in guest account must not be renamed or removed
    private fun checkCanUpdateUser(user: XdUser, errorMessage: String) {
        if (user.getOldValue(XdUser::login).equals("guest", ignoreCase = true)) {
            // The nested user exception carries the localized message, and the outer exception
            // reports the failure as a constraint violation.
            throw ConstraintsValidationException(UserConstraintValidationException(errorMessage))
        }
    }
}
