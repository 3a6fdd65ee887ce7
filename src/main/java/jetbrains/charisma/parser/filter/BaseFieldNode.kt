/*
 * Models a field name as it appears in a query, able to offer itself as a completion suggestion.
 * Identity rests on the field alone, so two nodes for one field with different aliases are equal
 * and hash alike. A node is primary only when its match starts at offset 0. Suggestions carry the
 * alias text plus the matched span, and none is offered when the alias is not suggestable.
 */
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.LiteralUtils
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestable
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.api.parser.SuggestionType
import jetbrains.youtrack.core.l10n.getLocalizer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.ValidatableTreeValue

open class BaseFieldNode<out T : IField>(
        override val field: T,
        override val alias: FieldAlias,
        protected val matchingStart: Int = 0
)
    : Suggestable, ValidatableTreeValue, ReadableFieldNode {

    override val name: String
        get() = this.alias.alias
    override val isPrimary: Boolean
        get() = this.matchingStart == 0
    override val suggestionDescription: String
        get() = getLocalizer().localizedMsg("BaseFieldNode.by_{field_name}", this.field.presentation)

    override val isValid: Boolean
        get() = true
    /**
     * Holds the result of LiteralUtils.containsAndOr on the alias text, evaluated once at
     * construction rather than on each read.
     */
    open val containsKeyWords: Boolean = LiteralUtils.containsAndOr(this.alias.alias)

    override fun isReadAccessibleInProjects(contextProjects: Iterable<XdProject>?): Boolean = true

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        } else if (other !is BaseFieldNode<*>) {
            return false
        } else {
            return this.field == other.field
        }
    }


    override fun hashCode(): Int {
        return this.field.hashCode()
    }

    /**
     * Delegates with the context's projects and the localized "by field" description.
     */
    override fun getSuggestion(context: LocalContext, matching: String, completionStart: Int, completionEnd: Int): Suggestion? {
        return this.getSuggestion(context.projects, matching, completionStart, completionEnd, this.suggestionDescription)
    }

    open fun getSuggestion(contextProjects: Iterable<XdProject>?,
                      matching: String?,
                      completionStart: Int,
                      completionEnd: Int,
                      description: String?): Suggestion? {
        return if (shouldSuggest(contextProjects))
            // The matching span starts at matchingStart and extends by the length of the matched
            // text; a null matching gives an empty span. For example, start 3 with "pri" covers
            // 3..6.
            Suggestion(this.alias.alias, description, completionStart, completionEnd, this.matchingStart, this.matchingStart + (matching?.length
                    ?: 0), SuggestionType.CATEGORY_NAME)
        else {
            null
        }
    }

    protected open fun shouldSuggest(contextProjects: Iterable<XdProject>?): Boolean {
        return this.alias.shouldSuggest()
    }
}
