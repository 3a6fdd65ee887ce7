package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueCustomFieldResourceFactory
import org.springframework.stereotype.Component

/**
 * This module holds no custom field entities, so an issue has no fields to list, and none can be set.
 */
@Component("issueFieldsPlugin")
class IssueFieldsPluginImpl : IssueFieldsPlugin {
    override fun getSortedIssueFields(issue: Issue, selectedNamesOrIds: List<String>?, selectedTypes: List<String>?,
                                      onlyVisibleOnList: Boolean): List<IssueCustomField> = emptyList()

    override fun setIssueFields(issue: Issue, fields: List<IssueCustomField>, ignoreAccessTest: Boolean) {}

    override val resourceFactory = IssueCustomFieldResourceFactory
}
