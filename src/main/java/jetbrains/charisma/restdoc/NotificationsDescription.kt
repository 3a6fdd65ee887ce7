/*
 * Gives fixed description text for the notification settings; the builder it receives is ignored,
 * so each call returns the same string.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationsDescription : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any = "Represents the notification settings in the profile of the specific user."
}
