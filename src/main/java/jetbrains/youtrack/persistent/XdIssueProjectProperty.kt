/*
 * Top-level reference to XdIssue's project property, usable as a value.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdIssue

val XdIssueProjectProperty = XdIssue::project
