package jetbrains.youtrack.core.user

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Runs the registration handlers for a new user.
 */
interface UserRegistrationHandlers {
    fun register(user: XdUser)
}
