/*
 * Gives the fixed HTML line naming the fields a create request must include; the builder is
 * unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object CreateRequiredFieldsDoc : Function1<GapDocStringBuilder, Any> {
  operator override fun invoke(p: GapDocStringBuilder): Any = "Required fields: <code>name</code>, <code>query</code>."
}
