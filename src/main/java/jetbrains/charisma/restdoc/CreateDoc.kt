/*
 * Writes the create method's description into the builder as two paragraphs: the summary first,
 * then the required fields.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.p

object CreateDoc : Function1<GapDocStringBuilder, Unit> {
  operator override fun invoke(doc: GapDocStringBuilder) {
    doc.p(CreateSummaryDoc)
    doc.p(CreateRequiredFieldsDoc)
  }
}
