/*
 * Supplies the fixed description of the group icon, regardless of the builder passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UserGroupIconDoc : (GapDocStringBuilder) -> Any? {
  override fun invoke(doc: GapDocStringBuilder): Any? {
    return ("The URL of the group icon.")
  }
}
