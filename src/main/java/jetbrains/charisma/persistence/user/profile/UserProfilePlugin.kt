package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.plugin.ResourceExtension
import jetbrains.gap.resource.Entity

/**
 * Adds a named profile to a user's profiles.
 */
interface UserProfilePlugin : ResourceExtension<User, Entity>
