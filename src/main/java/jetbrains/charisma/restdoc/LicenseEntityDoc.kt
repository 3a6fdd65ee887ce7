/*
 * Builds the license entity page on the given builder in a fixed order: first a paragraph holding
 * the LicenseDoc sentence, then a "Related Resources" chapter filled by LicenseRelatedChapter.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

object LicenseEntityDoc: Function1<GapDocStringBuilder,Unit> {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p {
            LicenseDoc(this)
        }
        doc.chapter(title = "Related Resources") {
            LicenseRelatedChapter(this)
        }
    }
}
