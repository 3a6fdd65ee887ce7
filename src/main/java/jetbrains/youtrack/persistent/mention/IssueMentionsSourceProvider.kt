package jetbrains.youtrack.persistent.mention

import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Supplies text fields of an issue that mentions are read from; every bean of this type is asked.
 */
interface IssueMentionsSourceProvider {
    fun getProperties(issue: XdIssue): List<TextProperty<XdIssue>>
}
