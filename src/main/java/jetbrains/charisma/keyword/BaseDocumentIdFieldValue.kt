/*
 * Wraps one project document entity as a search or command field value. Its readable id serves as
 * the name, the display name and the suggestion text, and its project serves as both the range and
 * the matching project. With no entity, the name is empty and no suggestion is made. The fixed
 * predicates always report the value as suggestable, primary, intersectable and matching any
 * context.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.api.parser.SuggestionType
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity

abstract class BaseDocumentIdFieldValue<T>(override val fieldValue: T?) : ProjectContextual, IFieldValue<T>, ProjectDocumentFieldValue
        where T : XdEntity, T : XdProjectDocument {

    // This is final, so subclasses cannot change it, while matchingProject below reads the same
    // project but can still be overridden.
    final override val rangeProject: XdProject?
        get() = fieldValue?.project

    override val document: XdProjectDocument?
        get() = fieldValue

    override val name: String
        get() = fieldValue?.idReadable ?: ""

    override fun getRangeEndName(): String? = null

    override val matchingProject: XdProject?
        get() = fieldValue?.project

    // Offset where the highlighted match starts in a suggestion. The match spans from here to here
    // plus the length of the typed text, so 0 and "AB" give the span 0 to 2.
    open val matchingStart = 0

    override fun shouldSuggest(): Boolean = true

    override fun shouldSuggest(command: PredefinedCommandType?): Boolean = true

    override fun isUnintersectable(): Boolean = false

    override fun isPrimary(): Boolean = true

    override fun matchesContext(context: ISearchContext): Boolean = true

    override fun getDisplayName(filterGroup: IField?, user: XdUser): String? = name

    // The description is the summary cut to at most 30 characters: a 12-character summary stays
    // whole and a 50-character one keeps its first 30. A null summary becomes empty.
    override fun getSuggestion(context: LocalContext, matching: String, completionStart: Int, completionEnd: Int): Suggestion? {
        val document = fieldValue ?: return null

        val summary = document.summary ?: ""

        return Suggestion(
                document.idReadable,
                summary.substring(0, Math.min(summary.length, 30)),
                completionStart,
                completionEnd,
                matchingStart,
                matchingStart + matching.length,
                SuggestionType.CATEGORY_VALUE)
    }
}
