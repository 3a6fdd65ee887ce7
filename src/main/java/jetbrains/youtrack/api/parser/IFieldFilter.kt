package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery

/**
 * How a field filters and sorts the entities of one type.
 */
interface IFieldFilter<T : XdEntity> {
    /**
     * Sorts by the field; a null direction takes the field's default.
     */
    fun sort(entities: XdQuery<out T>, ascDirection: Boolean?): XdQuery<T>

    fun isDefaultAscSorting(): Boolean

    /**
     * Whether the field may be named by the alias in this filter.
     */
    fun matchesField(field: IField, fieldAlias: FieldAlias): Boolean

    /**
     * The projects a value restricts the search to; null when it does not.
     */
    fun getMatchingProjects(value: IFieldValue<*>): Set<XdProject>?

    fun acceptsFieldValue(context: ISearchContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean

    fun matchesValue(entity: T, value: IFieldValue<*>?, context: ISearchContext): Boolean?

    fun filter(value: IFieldValue<*>, context: ISearchContext): XdQuery<T>?
}
