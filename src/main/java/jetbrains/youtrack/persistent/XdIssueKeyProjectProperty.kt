package jetbrains.youtrack.persistent

/**
 * Reference to XdIssueKey's project property, kept as a shared value rather than repeated inline.
 */
val XdIssueKeyProjectProperty = XdIssueKey::project
