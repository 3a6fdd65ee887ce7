/*
 * Represents the keyword that matches issues with an empty tag list, bound to the predefined tag
 * field. A non-null synonym overrides getCategorizedSynonym, and otherwise the base behaviour
 * applies.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.predefinedFieldTag
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.persistent.XdIssueTag

class UntaggedFieldValue(keyword: String, private val _categorizedSynonym: UntaggedFieldValue?) : BaseEmptyFieldValue<XdIssueTag>(keyword, "empty list of tags", false) {
    override fun getAloneField(): IField {
        return predefinedFieldTag
    }

    override fun getCategorizedSynonym(): BaseFieldValue<*> = _categorizedSynonym ?: super.getCategorizedSynonym()

    override fun getDescription(): String = localizer.localizedMsg("UntaggedFieldValue.empty_list_of_tags")
}
