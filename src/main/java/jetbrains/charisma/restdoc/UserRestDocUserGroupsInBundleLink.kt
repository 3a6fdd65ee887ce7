/*
 * Returns a fixed HTML anchor string pointing to the user-bundle groups page, used as list-item
 * text; escaped quotes delimit the href.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UserRestDocUserGroupsInBundleLink : (GapDocStringBuilder) -> Any? {
  override fun invoke(li: GapDocStringBuilder): Any? {
    return ("<a href=\"resource-api-admin-customFieldSettings-bundles-user-bundleID-groups.xml\">User Groups in the User Bundle</a>")
  }
}
