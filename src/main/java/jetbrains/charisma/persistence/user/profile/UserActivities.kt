/*
 * Exposes a user's pluggable activities under the name "activities", resolving the extension
 * provider bean by name from the service locator each time it is requested.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonAnyGetter
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.plugin.PluggableResourceExtensionPoint
import jetbrains.youtrack.spring.runtime.ServiceLocator

open class UserActivities(parent: User? = null) : PluggableResourceExtensionPoint<User, UserActivity>(parent, "activities") {

    override fun getExtensionProvider() = ServiceLocator.getBean("userActivityExtensionProvider") as UserActivityExtensionProvider

    /**
     * Flattens the map so each activity key becomes its own JSON property.
     */
    @JsonAnyGetter
    override fun getAll(): Map<String, UserActivity> = super.getAll()
}
