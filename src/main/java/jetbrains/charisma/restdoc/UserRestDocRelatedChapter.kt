/*
 * Fills a chapter builder: first a paragraph built from UserRestDocRelatedResourcesIntro, then a
 * list block whose receiver is handed to UserRestDocResourcesList to add the items, so the intro
 * always precedes the list.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

object UserRestDocRelatedChapter : (GapDocStringBuilder) -> Unit {
  override fun invoke(chapter: GapDocStringBuilder): Unit {
    chapter.p(UserRestDocRelatedResourcesIntro)
    chapter.list { UserRestDocResourcesList(this) }
  }
}
