/*
 * Top-level reference to XdIssueKey's project property, usable as a value.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdIssueKey

val XdIssueKeyProjectProperty = XdIssueKey::project
