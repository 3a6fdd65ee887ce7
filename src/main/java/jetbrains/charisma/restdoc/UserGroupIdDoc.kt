/*
 * Returns a constant sentence describing the group ID, the same for any builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UserGroupIdDoc : (GapDocStringBuilder) -> Any? {
  override fun invoke(doc: GapDocStringBuilder): Any? {
    return ("The ID of the user group.")
  }
}
