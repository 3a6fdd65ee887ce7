/*
 * Returns the user's email, casting the argument to User; null or non-User values make the cast
 * throw.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

object UserEmailProperty {
  operator fun get(user: Any?): Any? {
    return (user as User).email
  }
}
