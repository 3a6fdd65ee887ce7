/*
 * Returns a fixed HTML anchor string pointing to the notifications user profile page, leaving the
 * builder argument unused on every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationsProfileLink : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any = "<a href=\"resource-api-users-userID-profiles-notifications.xml\">Notifications User Profile</a>"
}
