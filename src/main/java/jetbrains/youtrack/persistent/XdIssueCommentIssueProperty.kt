/*
 * Top-level reference to the issue property of XdIssueComment, usable as a value.
 */
package jetbrains.youtrack.persistent

val XdIssueCommentIssueProperty = XdIssueComment::issue
