package jetbrains.charisma.persistence.user.profile

import javax.inject.Inject

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.plugin.ResourceExtensionProvider

import org.springframework.stereotype.Service

/**
 * UserActivities fetches this bean by this exact name through ServiceLocator.
 */
@Service("userActivityExtensionProvider")
open class UserActivityExtensionProvider : ResourceExtensionProvider<User, UserActivity, UserActivityPlugin>() {

    /**
     * Starts empty until injection supplies the UserActivityPlugin beans.
     */
    @Inject
    override var extensions: Collection<UserActivityPlugin> = emptyList()
}
