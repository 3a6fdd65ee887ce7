/*
 * Writes the body of the Related Resources chapter as an intro paragraph from
 * RelatedResourcesIntroDoc, followed by a list whose items RelatedResourcesListDoc adds to the
 * list's builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object RelatedResourcesChapterDoc : Function1<GapDocStringBuilder, Unit> {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(RelatedResourcesIntroDoc)
        // both leading parameters keep their defaults
        doc.list { RelatedResourcesListDoc(this) }
    }
}
