/*
 * Produces a fixed HTML anchor string pointing to the general user profile page; the builder
 * argument is unused, so output never varies.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object GeneralProfileLink : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any = "<a href=\"resource-api-users-userID-profiles-general.xml\">General User Profile</a>"
}
