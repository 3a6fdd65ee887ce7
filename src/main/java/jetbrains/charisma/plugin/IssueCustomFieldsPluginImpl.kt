package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssue
import org.springframework.stereotype.Component

/**
 * This module holds no custom field entities, so there are no default values to fill and no fields to clear.
 */
@Component("issueCustomFieldsPlugin")
class IssueCustomFieldsPluginImpl : IssueCustomFieldsPlugin {
    override fun setDefaultFiledValues(issue: XdIssue) {}

    override fun clearFieldsOnMovedIssue(issue: XdIssue) {}
}
