/*
 * Returns a constant HTML anchor to the user groups resource page, for any builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UserRestDocUserGroupsLink : (GapDocStringBuilder) -> Any? {
  override fun invoke(li: GapDocStringBuilder): Any? {
    return ("<a href=\"resource-api-groups.xml\">User Groups</a>")
  }
}
