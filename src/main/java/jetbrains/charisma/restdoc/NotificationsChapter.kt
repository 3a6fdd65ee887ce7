/*
 * Writes the notifications section into a builder: first a paragraph from
 * NotificationsResourcesIntro, then a list whose content comes from NotificationsProfileItem. The
 * call order fixes paragraph-before-list output.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

object NotificationsChapter : (GapDocStringBuilder) -> Unit {
  override fun invoke(doc: GapDocStringBuilder) {
    doc.p(NotificationsResourcesIntro)
    doc.list(null, null, NotificationsProfileItem)
  }
}
