package jetbrains.youtrack.persistent

/**
 * Reference to XdIssue.project, the same property XdIssueInitializer assigns and
 * XdIssueDraftsFilter compares.
 */
val XdIssueProjectProperty = XdIssue::project
