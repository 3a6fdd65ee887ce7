/*
 * Returns fixed description text for the profile ID; the builder argument is never used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ProfileIdDescription : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any = "The ID of the user profile."
}
