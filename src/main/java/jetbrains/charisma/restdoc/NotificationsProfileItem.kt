/*
 * Writes one list item whose content comes from NotificationsProfileLink; NotificationsChapter
 * passes this object to list.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

object NotificationsProfileItem : (GapDocStringBuilder) -> Unit {
  override fun invoke(doc: GapDocStringBuilder) {
    doc.li(NotificationsProfileLink)
  }
}
