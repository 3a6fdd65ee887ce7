package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.security.UserGroup

object UserGroupTeamProjectProperty {
  /**
   * Per UserGroupTeamProjectDoc, the result is null when no project uses this group.
   */
  operator fun get(`$this`: Any?): Any? {
    return (`$this` as UserGroup).teamForProject
  }
}
