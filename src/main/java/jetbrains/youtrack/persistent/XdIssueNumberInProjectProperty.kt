package jetbrains.youtrack.persistent

/**
 * Reference to numberInProject, held as a value so it can be passed where a property is expected.
 */
val XdIssueNumberInProjectProperty = XdIssue::numberInProject
