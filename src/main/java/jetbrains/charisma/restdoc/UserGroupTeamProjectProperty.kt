/*
 * Returns teamForProject from the argument cast to UserGroup; a failed cast throws instead.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.security.UserGroup

object UserGroupTeamProjectProperty {
  operator fun get(group: Any?): Any? {
    return (group as UserGroup).teamForProject
  }
}
