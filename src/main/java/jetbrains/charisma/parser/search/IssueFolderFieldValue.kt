package jetbrains.charisma.parser.search

import jetbrains.youtrack.core.persistent.issue.XdIssueFolder

/**
 * A field value that names an issue folder (a tag, a saved search, ...).
 */
interface IssueFolderFieldValue {
    fun getFolder(): XdIssueFolder
}
