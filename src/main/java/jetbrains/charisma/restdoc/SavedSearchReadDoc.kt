/*
 * Supplies the fixed description for reading one saved search by ID; the builder argument goes
 * unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SavedSearchReadDoc : Function1<GapDocStringBuilder, Any> {
  operator override fun invoke(doc: GapDocStringBuilder): Any = "Read settings of the saved search with the specified ID."
}
