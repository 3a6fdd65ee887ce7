/*
 * Decides who may read or update a comment template and lists the templates a user can see. The
 * owner is always allowed, then the owner-level security check, then the template's permitted
 * users and groups through one shared helper. The listing joins the user's own templates with
 * other owners' shared templates that pass that helper.
 */
package jetbrains.youtrack.persistent.comment

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.any
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query

fun XdCommentTemplate.isAccessible(operation: Operation, user: XdUser = loggedInUser): Boolean = user == owner ||
  if (operation == Operation.READ) {
    isAccessible(owner, Operation.READ, user) ||
      userCan(user, permittedReadUsers, permittedReadUserGroups)
  } else {
    // Any operation other than READ is checked with UPDATE permission against the update lists.
    isAccessible(owner, Operation.UPDATE, user) || userCan(user, permittedUpdateUsers, permittedUpdateUserGroups)
  }

private fun userCan(user: XdUser, users: XdMutableQuery<XdUser>, groups: XdMutableQuery<XdUserGroup>) =
  users.contains(user) ||
    groups.any(XdUserGroup::allUsersGroup eq true) ||
    groups.intersect(user.groups).isNotEmpty

fun XdUser.getSortedCommentTemplates(query: String? = null): Sequence<XdCommentTemplate> {
  val own = commentTemplates
  // templates of other owners that grant read access to somebody
  val notOwn = XdCommentTemplate.query(
    (XdCommentTemplate::owner ne this) and
      (XdCommentTemplate::permittedReadUsers.isNotEmpty() or XdCommentTemplate::permittedReadUserGroups.isNotEmpty())
  )

  // Own templates come first, followed by the shared ones that the user's direct or group
  // permission admits.
  val templates = own.asSequence() + notOwn.asSequence().filter {
    userCan(this, it.permittedReadUsers, it.permittedReadUserGroups)
  }

  return if (query == null || query.isEmpty()) {
    templates
  } else {
    templates.filter {
      // Templates without text never match a non-empty query, and matching is case-sensitive.
      it.text?.contains(query) ?: false
    }
  }
}
