/*
 * Supplies the constant description of the user's email, independent of the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UserRestDocEmailDoc : (GapDocStringBuilder) -> Any? {
  override fun invoke(doc: GapDocStringBuilder): Any? {
    return ("The email address of the user.")
  }
}
