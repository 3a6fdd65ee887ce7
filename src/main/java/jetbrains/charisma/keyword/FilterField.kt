/*
 * Turns a parser field into a REST resource. It exposes flags that are read from the base field,
 * and it lists suggested values that depend on the current request and on two project sets.
 * Callers assign queryProjects and contextProjects before reading values, because both are shared
 * mutable state on the instance. Subclasses supply the presentation and the lookup by id.
 */
package jetbrains.charisma.keyword

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.spring.controller.BaseApplication
import jetbrains.youtrack.parser.base.SuggestItem

@RestPublic
abstract class FilterField(private val _baseField: IField? = null) : DelegateProvider<FilterField>() {
    abstract val presentation: String
    open val name: String
        get() = presentation

    abstract fun find(id: String): FilterField?

    fun find(): FilterField {
        // Rejects the call unless an id was supplied. A null result from the subclass lookup
        // becomes a localized bad-request error that carries the id.
        this.require(FilterField::id)
        return find(id) ?:
               throw LocalizedBadRequestException("FilterField." + "no_filter_field_with_{id}", arrayOf(id))
    }

    open val usedIn: List<XdProject>?
        get() = null
    open fun isAccessibleInProject(project: XdProject): Boolean = true


    @get:JsonIgnore
    var queryProjects: Set<XdProject>? = null
    @get:JsonIgnore
    var contextProjects: Set<XdProject>? = null

    @RestInternal
    open val values: Iterable<FilterFieldValue> by readOnlyDelegate {
        // the project field is suggested from the context projects only
        val folders: Set<XdProject> = if (baseField == predefinedFieldProject) contextProjects ?: emptySet() else
            defineRequestedProjects(contextProjects ?: emptySet(), queryProjects ?: emptySet())

        val suggestsProvider =
                jetbrains.charisma.keyword.suggestsProvider
        val request = BaseApplication.getRequest()
        // Articles are picked only when the request's type parameter equals the article entity
        // type. A missing request or any other value falls back to issues.
        val type = if (request?.getParameter("type")?.let { type ->
            type == XdArticle.entityType
        } == true) XdArticle else XdIssue
        // The result holds at most top suggestions, so $top=5 gives five or fewer. Each suggestion
        // is cast to SuggestItem before it is wrapped under this field's name.
        suggestsProvider.getSuggestedValues(type, baseField, prefix, folders).take(top).map {
            it ->
            FilterFieldValue(name, it as SuggestItem)
        }.asIterable()
    } .resource(IterableValueResourceFactory())

    /**
     * The values this field suggests for [projects] taken as the query projects.
     */
    fun getProjectAwareStates(projects: Set<XdProject>?): Iterable<FilterFieldValue> = apply { queryProjects = projects }.values

    /**
     * Without a parser field this throws on every read. That includes every non-overridden flag
     * below that reads it.
     */
    @get:JsonIgnore
    open val baseField: IField
        get() = _baseField ?: throw NullPointerException("Not initialized with parser field data")

    @RestInternal
    open val aggregateable: Boolean
        get() = baseField.isAggregateable

    @RestInternal
    open val sortable: Boolean
        get() = baseField.aliases.any { it.isSort }

    @RestInternal
    open val sortablePresentation: String?
        get() = baseField.aliases.firstOrNull { it.isSort }?.alias

    /**
     * When the field has no issue filter, the default sort is ascending.
     */
    @RestInternal
    open val defaultSortAsc: Boolean
        get() = baseField.getFilter(XdIssue)?.isDefaultAscSorting() ?: true

    @RestInternal
    open val multiValue: Boolean
        get() = baseField.isMultivalue


    private val top: Int
        get() {
            // A non-numeric $top fails in parseInt with NumberFormatException. A value of 0 or
            // less, or no value at all, gives DEFAULT_TOP_VALUES. For example, "25" gives 25 and
            // "0" gives 10.
            val top = BaseApplication.getRequest()?.getParameter("\$top")
            if (top != null) {
                val result = Integer.parseInt(top)
                if (result > 0) {
                    return result
                }
            }
            return DEFAULT_TOP_VALUES
        }

    /**
     * When there is no request or no prefix parameter, the prefix is empty.
     */
    private val prefix: String
        get() = BaseApplication.getRequest()?.getParameter("prefix") ?: ""

    companion object {
        private const val DEFAULT_TOP_VALUES = 10
    }
}
