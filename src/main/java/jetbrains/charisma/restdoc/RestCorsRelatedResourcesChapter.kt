/*
 * Fills the chapter body with the RelatedResourcesIntro paragraph and then a list whose items
 * RestCorsRelatedResourcesList adds, so the intro stays above the list.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object RestCorsRelatedResourcesChapter : Function1<GapDocStringBuilder, Unit> {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(RelatedResourcesIntro)
        doc.list { RestCorsRelatedResourcesList(this) }
    }
}
