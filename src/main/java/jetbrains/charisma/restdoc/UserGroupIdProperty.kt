/*
 * Reads the id of the argument cast to UserGroup; null or other types throw.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.security.UserGroup

object UserGroupIdProperty {
  operator fun get(group: Any?): Any? {
    return (group as UserGroup).id
  }
}
