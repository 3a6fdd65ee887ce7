/*
 * Acts as a field value that carries only a project and an alone field, so query predicates can be
 * matched against a project. It has no name, value or suggestion, matches every search context,
 * counts as primary and is always accessible. Only its validity depends on state.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.ValidatableTreeValue

class EntityIdProjectMatcher(
        override val project: XdProject?,
        private val aloneField: IField
) : IFieldValue<Any?>, ProjectMatcher, ValidatableTreeValue {

    override fun getAloneField(): IField? = aloneField

    override fun isUnintersectable() = false

    override val name: String?
        get() = null

    override fun getRangeEndName(): String? = null

    override fun getSuggestion(context: LocalContext, matching: String, completionStart: Int, completionEnd: Int): Suggestion? {
        return null
    }

    override val fieldValue: Any?
        get() = null

    override fun matchesContext(context: ISearchContext) = true

    override fun isPrimary() = true

    /**
     * Returns name, which is always null here.
     */
    override fun getDisplayName(filterGroup: IField?, user: XdUser): String? {
        return name
    }

    override fun shouldSuggest() = true

    override fun shouldSuggest(command: PredefinedCommandType?) = true

    /**
     * Invalid only when the project has been removed; a null project counts as valid.
     */
    override val isValid: Boolean
        get() = !(project?.isRemoved ?: false)

    override fun isAccessible(context: IContext, user: XdUser): Boolean {
        return true
    }
}
