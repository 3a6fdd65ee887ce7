/*
 * Adds two list items to the given builder in a fixed order: the user-groups link first, the
 * user-bundle groups link second.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

object UserRestDocResourcesList : (GapDocStringBuilder) -> Unit {
  override fun invoke(list: GapDocStringBuilder): Unit {
    list.li(UserRestDocUserGroupsLink)
    list.li(UserRestDocUserGroupsInBundleLink)
  }
}
