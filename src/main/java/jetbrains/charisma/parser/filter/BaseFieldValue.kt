/*
 * Base for the values a query field can take, carrying an interned name and description, a match
 * offset and a suggest flag. Equality requires the same concrete class plus equal fieldValue, so
 * two instances of one class whose fieldValue is null compare equal. getSuggestion builds a
 * Suggestion through createFieldValueSuggestion, fills in the completion span, matching span, type
 * and multi-value description, then hands it to specifySuggestion. The project helpers treat an
 * empty context as matching everything.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.ProjectContextual
import jetbrains.exodus.util.StringInterner
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.api.parser.SuggestionType
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.ValidatableTreeValue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty

abstract class BaseFieldValue<T> : IFieldValue<T>, ProjectContextual, ValidatableTreeValue {
    private val _name: String?
    private val description: String?
    protected val matchingStart: Int
    private val suggestable: Boolean
    protected val suggestionType: SuggestionType = SuggestionType.CATEGORY_VALUE
    override val matchingProject: XdProject? = null
    open val multiValueDescription: String? = null

    protected constructor(name: String? = null, description: String? = null, matchingStart: Int = 0, shouldSuggest: Boolean = true) {
        // Interning lets identical name and description strings share one instance across the many
        // values built.
        this._name = name?.let { StringInterner.intern(it) }
        this.description = description?.let { StringInterner.intern(it) }
        this.matchingStart = matchingStart
        this.suggestable = shouldSuggest
    }

    /**
     * Shorthand for a named value at an offset, with no description and suggestable.
     */
    protected constructor(name: String, matchingStart: Int) : this(name, null, matchingStart)

    /**
     * Uses the given field, else the single field this value belongs to. getAloneField returns
     * null here, so the result stays null unless a subclass overrides it.
     */
    protected fun getCommandField(field: IField?): IField? {
        var commandField = field
        if (commandField == null) {
            commandField = getAloneField()
        }
        return commandField
    }

    override val name: String?
        get() = _name

    open fun getDescription(): String? {
        return description
    }

    /**
     * An empty context means no project restriction, so it matches. Otherwise matchingProject,
     * which is null by default, must be among the context projects.
     */
    protected fun containMatchingProject(contextProjects: XdQuery<XdProject>): Boolean {
        return contextProjects.isEmpty() || contextProjects.contains(matchingProject)
    }

    /**
     * Matches when either side is empty, meaning unrestricted, or when the two project sets
     * overlap.
     */
    protected fun containProjects(contextProjects: XdQuery<XdProject>, projects: XdQuery<XdProject>): Boolean {
        return contextProjects.isEmpty() || projects.isEmpty() || contextProjects.intersect(projects).isNotEmpty()
    }

    override fun matchesContext(context: ISearchContext): Boolean {
        return true
    }

    open fun getName(value: T): String {
        return value.toString()
    }

    override fun getRangeEndName(): String? {
        return null
    }

    override fun getDisplayName(filterGroup: IField?, user: XdUser): String? {
        return name
    }

    open fun getCategorizedSynonym(): BaseFieldValue<*> {
        return this
    }

    open fun getCommandName(): String? {
        return name
    }

    override fun isUnintersectable(): Boolean {
        return false
    }

    override fun isPrimary(): Boolean {
        return matchingStart == 0
    }

    override fun getAloneField(): IField? {
        return null
    }

    /**
     * Treats a missing command type as add: null against add is true, null against any other type
     * is false, and both null is true.
     */
    protected fun compareCommandTypes(existed: PredefinedCommandType?, created: PredefinedCommandType?): Boolean {
        if (created == null && existed == null) {
            return true
        } else if (existed == null) {
            return PredefinedCommandType.add == created
        } else if (created == null) {
            return PredefinedCommandType.add == existed
        }
        return existed == created
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other == null || javaClass != other.javaClass) {
            return false
        }

        val that = other as BaseFieldValue<*>

        return if (fieldValue != null) fieldValue == that.fieldValue else that.fieldValue == null
    }

    override fun hashCode(): Int {
        // Combines the hash of fieldValue with the class, matching the class-and-value test in
        // equals.
        var result = if (fieldValue != null) fieldValue!!.hashCode() else 0
        result = 31 * result + javaClass.hashCode()
        return result
    }

    override fun shouldSuggest(): Boolean {
        return suggestable
    }

    override fun shouldSuggest(command: PredefinedCommandType?): Boolean {
        return shouldSuggest()
    }

    override fun getSuggestion(context: LocalContext, matching: String, completionStart: Int, completionEnd: Int): Suggestion? {
        val suggestion = createFieldValueSuggestion(context)
        suggestion.completionStart = completionStart
        suggestion.completionEnd = completionEnd
        suggestion.matchingStart = matchingStart
        // The matching span begins at matchingStart and covers the typed text; for example, offset
        // 2 with "abc" gives 2..5.
        suggestion.matchingEnd = matchingStart + matching.length
        suggestion.type = suggestionType
        suggestion.multiValueDescription = multiValueDescription
        // The subclass hook runs last so it can override any field set above.
        specifySuggestion(context, suggestion)
        return suggestion
    }

    protected open fun createFieldValueSuggestion(context: LocalContext): Suggestion {
        return Suggestion(name, getDescription())
    }

    protected open fun specifySuggestion(context: LocalContext, suggestion: Suggestion) {
        /* Do nothing */
    }

    override val isValid: Boolean
        get() = true

}
