/*
 * Contract that plugin beans implement to contribute user activities.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.plugin.ResourceExtension

@Suppress("unused")
interface UserActivityPlugin : ResourceExtension<User, UserActivity>
