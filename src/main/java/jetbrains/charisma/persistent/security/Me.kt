package jetbrains.charisma.persistent.security

import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.api.rest.RestPublic

/**
 * The logged-in user, served at users/me.
 */
@RestPublic
open class Me : User()
