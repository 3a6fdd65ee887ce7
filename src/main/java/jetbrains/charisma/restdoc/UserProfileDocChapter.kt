/*
 * Builds the user profile section: it writes the ProfileTitle paragraph, then nests a chapter
 * headed "Related Resources" filled by RelatedResourcesChapter, so the paragraph always comes
 * first.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

object UserProfileDocChapter : (GapDocStringBuilder) -> Unit {
  override fun invoke(doc: GapDocStringBuilder) {
    doc.p(ProfileTitle)
    doc.chapter(null, "Related Resources", RelatedResourcesChapter)
  }
}
