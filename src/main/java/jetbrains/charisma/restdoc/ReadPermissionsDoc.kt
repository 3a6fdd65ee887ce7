/*
 * Supplies the fixed permissions text stating who may view a saved search; the builder is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ReadPermissionsDoc : Function1<GapDocStringBuilder, Any> {
  operator override fun invoke(permissions: GapDocStringBuilder): Any = "To view a saved search, the user should be either its author or be a part of the user group the saved search is shared with."
}
