/*
 * Top-level reference to XdUserGroup's securedIssues property, usable as a value.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUserGroup

val XdIssuePermittedGroupProperty = XdUserGroup::securedIssues
