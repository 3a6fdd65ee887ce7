package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.security.UserGroup

object UserGroupIdProperty {
  /**
   * The cast throws for any argument that is not a UserGroup, including null.
   */
  operator fun get(`$this`: Any?): Any? {
    return (`$this` as UserGroup).id
  }
}
