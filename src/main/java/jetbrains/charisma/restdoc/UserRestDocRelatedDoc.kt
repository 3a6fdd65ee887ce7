/*
 * Builds the top-level doc in call order: a paragraph from UserRestDocGroupDescription, then a
 * chapter titled Related Resources, whose content UserRestDocRelatedChapter adds inside the
 * chapter block.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

object UserRestDocRelatedDoc : (GapDocStringBuilder) -> Unit {
  override fun invoke(doc: GapDocStringBuilder): Unit {
    doc.p(UserRestDocGroupDescription)
    doc.chapter(title = "Related Resources") { UserRestDocRelatedChapter(this) }
  }
}
