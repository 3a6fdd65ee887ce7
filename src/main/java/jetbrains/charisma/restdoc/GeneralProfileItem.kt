/*
 * Writes one list item into the builder, passing GeneralProfileLink to li as the producer of that
 * item's content.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

object GeneralProfileItem : (GapDocStringBuilder) -> Unit {
  override fun invoke(doc: GapDocStringBuilder) {
    doc.li(GeneralProfileLink)
  }
}
