package jetbrains.charisma.persistence.user

import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Called on creation of new user
 */
interface UserRegistrationHandler {
    /**
     * Called for ordinary users.
     */
    fun register(user: XdUser)

    /**
     * Called instead of register for service and system users.
     */
    fun registerSuperUser(superUser: XdUser)
}
