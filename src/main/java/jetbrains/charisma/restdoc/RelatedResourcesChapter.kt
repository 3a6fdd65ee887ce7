/*
 * Builds a related-resources chapter as one paragraph followed by one list; the receiver lambda
 * and the callable object each write this shape, but from different intro and item sources.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

val relatedResourcesChapter: GapDocStringBuilder.() -> Unit = {
    p { relatedResourcesIntro() }
    list { relatedResourcesList() }
}

object RelatedResourcesChapter : (GapDocStringBuilder) -> Unit {
  override fun invoke(doc: GapDocStringBuilder) {
    doc.p(ProfileResourcesIntro)
    doc.list(null, null, GeneralProfileItem)
  }
}
