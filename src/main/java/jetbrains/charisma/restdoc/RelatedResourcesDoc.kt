/*
 * Writes the resource description: first a ResourceSharingDoc paragraph, then a "Related
 * Resources" chapter whose body RestCorsRelatedResourcesChapter fills.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

internal object RelatedResourcesDoc : Function1<GapDocStringBuilder, Unit> {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(ResourceSharingDoc)
        doc.chapter(title = "Related Resources") { RestCorsRelatedResourcesChapter(this) }
    }
}
