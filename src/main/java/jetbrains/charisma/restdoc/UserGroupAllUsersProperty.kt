package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.security.UserGroup

object UserGroupAllUsersProperty {
  /**
   * The cast throws unless the argument is a non-null UserGroup instance.
   */
  operator fun get(`$this`: Any?): Any? {
    return (`$this` as UserGroup).allUsersGroup
  }
}
