package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.persistent.TextFieldAndValue
import jetbrains.youtrack.core.persistent.issue.XdIssue

/**
 * Gives the text fields an issue template sets, with their values.
 */
interface TemplateTextFieldsProvider {
    fun getTemplateTextFields(issue: XdIssue): List<TextFieldAndValue>?
}
