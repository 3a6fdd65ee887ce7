/*
 * Fills the related-resources chapter with an intro paragraph from RelatedResourcesIntro, then a
 * list whose items RelatedResourcesList adds; LicenseEntityDoc calls it inside its chapter block.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

object LicenseRelatedChapter: Function1<GapDocStringBuilder,Unit> {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p {
            RelatedResourcesIntro(this)
        }
        doc.list {
            RelatedResourcesList(this)
        }
    }
}
