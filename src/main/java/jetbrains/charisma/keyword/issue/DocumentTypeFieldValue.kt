/*
 * Holds a document-type keyword value for issue queries, tied to a project type and a localization
 * key.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.parser.filter.NullableFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProjectType

open class DocumentTypeFieldValue(
        val projectType: XdProjectType,
        name: String,
        description: String,
        val localizationKey: String,
        shouldSuggest: Boolean = true) : NullableFieldValue<XdIssue>(null, name, description, 0, shouldSuggest) {

    /**
     * Equality and hash use only projectType, so values with different names or locales compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DocumentTypeFieldValue)
            return false

        return projectType == other.projectType
    }

    override fun hashCode(): Int {
        return projectType.hashCode()
    }
}
