/*
 * Top-level reference to XdIssueTag's name property, usable as a value.
 */
package jetbrains.youtrack.persistent

val XdIssueTagNameProperty = XdIssueTag::name
