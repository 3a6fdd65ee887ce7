/*
 * Supplies the one-sentence summary that becomes the first paragraph of the create method's
 * description.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CreateSummaryDoc : Function1<GapDocStringBuilder, Any> {
  operator override fun invoke(p: GapDocStringBuilder): Any = "Create a new saved search."
}
