/*
 * Returns constant description text for the user's locale; the builder it receives is never
 * touched.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object LocaleDescription : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any = "Personal locale selected by the user."
}
