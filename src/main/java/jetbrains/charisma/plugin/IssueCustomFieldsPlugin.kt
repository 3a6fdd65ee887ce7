/*
 * Declares per-issue callbacks for default field values and for moved issues.
 */
package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssue

interface IssueCustomFieldsPlugin {
    fun setDefaultFiledValues(issue: XdIssue)
    fun clearFieldsOnMovedIssue(issue: XdIssue)
}
