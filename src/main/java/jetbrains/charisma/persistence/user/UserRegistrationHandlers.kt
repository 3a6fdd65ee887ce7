/*
 * Sends each user registration to every autowired UserRegistrationHandler. Service and system
 * users go to registerSuperUser, and all other users go to register.
 */
package jetbrains.charisma.persistence.user

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("userRegistrationHandlers")
class UserRegistrationHandlers : ObsoleteUserRegistrationHandlers {

    @Autowired
    lateinit var handlers: List<UserRegistrationHandler>

    override fun register(user: Entity) {
        val xdUser = user.toXd<XdUser>()
        // A service user and a system user both get registerSuperUser. An ordinary user gets
        // register.
        val register = if (xdUser.isService() || xdUser.isSystem())
            UserRegistrationHandler::registerSuperUser
        else
            UserRegistrationHandler::register

        // Handlers run in the order of the injected list, and an exception from one handler stops
        // the handlers after it.
        handlers.forEach { register(it, xdUser) }
    }

}
