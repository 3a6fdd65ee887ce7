/*
 * Passes a newly created user to every injected UserRegistrationHandler in list order. Service and
 * system users go to registerSuperUser, and all others go to register.
 */
package jetbrains.charisma.persistence.user

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.user.UserRegistrationHandlers

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service(value = "userRegistrationHandlers")
class UserRegistrationHandlersImpl : UserRegistrationHandlers {
    companion object : KLogging()

    @Autowired
    lateinit var handlers: List<UserRegistrationHandler>

    override fun register(user: XdUser) {
        val method: UserRegistrationHandler.(XdUser) -> Unit = if (user.isService || user.isSystem) UserRegistrationHandler::registerSuperUser else UserRegistrationHandler::register

        handlers.forEach {
            try {
                method(it, user)
            } catch (e: Exception) {
                // The first handler that throws is logged and its exception rethrown, so the
                // handlers after it in the list never run for this user.
                logger.error("User registration handler has failed", e)
                throw e
            }
        }
    }
}
