/*
 * Adds each newly registered user who is not a reporter to the group flagged as the
 * registered-users group.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.persistence.user.UserRegistrationHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.user.XdUserType
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
open class RegisteredUsersRegistrationHandler : UserRegistrationHandler {
  override fun register(user: XdUser) {
    // If no group carries the flag, firstOrNull yields null and the safe calls skip the add.
    if (user.type != XdUserType.REPORTER) {
      (XdUserGroup.query(
        XdUserGroup::registeredUsersGroup eq true
      ).firstOrNull())?.users?.add(user)
    }
  }

  /**
   * Registering a super user does nothing in this handler.
   */
  override fun registerSuperUser(superUser: XdUser) {
  }
}
