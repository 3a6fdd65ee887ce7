package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.persistence.user.UserRegistrationHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdUserProfile
import org.springframework.stereotype.Component

/**
 * A user's profile is required: every new user, super users too, gets one with the default settings.
 */
@Component
class UserProfileRegistrationHandler : UserRegistrationHandler {
    override fun register(user: XdUser) {
        user.profile = XdUserProfile.new { this.user = user }
    }

    override fun registerSuperUser(superUser: XdUser) = register(superUser)
}
