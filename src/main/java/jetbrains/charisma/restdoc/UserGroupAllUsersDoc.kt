/*
 * Supplies the fixed description of the all-users flag, the same text whatever builder is passed.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UserGroupAllUsersDoc : (GapDocStringBuilder) -> Any? {
  override fun invoke(doc: GapDocStringBuilder): Any? {
    return ("True if this group contains all users, otherwise false.")
  }
}
