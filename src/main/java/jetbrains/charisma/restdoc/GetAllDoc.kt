/*
 * Supplies the fixed description text for the get-all method; the builder argument is not used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object GetAllDoc : Function1<GapDocStringBuilder, Any> {
  operator override fun invoke(doc: GapDocStringBuilder): Any = "Get all saved searches that are visible to the current user."
}
