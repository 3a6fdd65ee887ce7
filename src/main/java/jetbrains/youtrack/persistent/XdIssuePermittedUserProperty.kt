/*
 * Top-level reference to XdUser's visibleIssues property, usable as a value.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUser

val XdIssuePermittedUserProperty = XdUser::visibleIssues
