/*
 * Supplies the fixed full-name description, returning the same text for any builder passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UserRestDocFullNameDoc : (GapDocStringBuilder) -> Any? {
  override fun invoke(doc: GapDocStringBuilder): Any? {
    return ("The full name of the user as seen in their profile.")
  }
}
