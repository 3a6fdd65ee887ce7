/*
 * Supplies fixed description text for the date format setting; the builder argument is ignored, so
 * every call returns the same string.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object DateFieldFormatDescription : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any = "Format in which dates are shown to this user."
}
