/*
 * Builds the top-level Tag documentation as a short description paragraph from TagDescriptionDoc,
 * followed by a titled Related Resources chapter that RelatedResourcesChapterDoc fills.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

internal object TagDoc : Function1<GapDocStringBuilder, Unit> {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(TagDescriptionDoc)
        doc.chapter(title = "Related Resources") { RelatedResourcesChapterDoc(this) }
    }
}
