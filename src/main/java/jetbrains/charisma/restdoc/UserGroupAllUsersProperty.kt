/*
 * Returns a UserGroup's allUsersGroup flag; the cast throws for null or other types.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.security.UserGroup

object UserGroupAllUsersProperty {
  operator fun get(group: Any?): Any? {
    return (group as UserGroup).allUsersGroup
  }
}
