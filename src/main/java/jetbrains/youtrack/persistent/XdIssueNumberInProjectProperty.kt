/*
 * Top-level reference to XdIssue's numberInProject property, usable as a value.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdIssue

val XdIssueNumberInProjectProperty = XdIssue::numberInProject
