/*
 * Spring service, under the bean name UserActivities looks up, gathering every UserActivityPlugin
 * bean as user activity extensions.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.plugin.ResourceExtensionProvider

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service("userActivityExtensionProvider")
open class UserActivityExtensionProvider : ResourceExtensionProvider<User, UserActivity, UserActivityPlugin>() {

    /**
     * Optional injection: with no plugin beans the list stays empty rather than failing.
     */
    @Autowired(required = false)
    override var extensions: Collection<UserActivityPlugin> = emptyList()
}
