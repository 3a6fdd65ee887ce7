/*
 * Contract for reading an issue's custom fields in sorted order, optionally filtered by names or
 * ids, types and list visibility, and for writing fields back.
 */
package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.components.ReadOnlyResourceFactory

interface IssueFieldsPlugin {
    fun getSortedIssueFields(issue: Issue,
                             selectedNamesOrIds: List<String>? = null,
                             selectedTypes: List<String>? = null,
                             onlyVisibleOnList: Boolean = false): List<IssueCustomField>

    fun setIssueFields(issue: Issue, fields: List<IssueCustomField>, ignoreAccessTest: Boolean = false)

    val resourceFactory: ReadOnlyResourceFactory<Issue, List<IssueCustomField>>
}
