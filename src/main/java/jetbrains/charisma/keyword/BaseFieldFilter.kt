/*
 * Base filter that turns parsed field values into queries over one entity type. Sorting always
 * goes through the final sort, which replaces a null direction with the default before calling the
 * overridable doSort. Range filtering combines getIssueRange over every left and right pairing, so
 * a subclass that implements getIssueRange gets range filtering without overriding filterRange.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IFieldFilter
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.union

abstract class BaseFieldFilter<T : XdEntity>(entityType: XdEntityType<out T>) : IFieldFilter<T> {
    /**
     * The unchecked cast narrows XdEntityType<out T> to XdEntityType<T>, so queries built from it,
     * such as emptyQuery, carry the exact type T.
     */
    @Suppress("UNCHECKED_CAST")
    open val entityType: XdEntityType<T> = entityType as XdEntityType<T>

    override final fun sort(entities: XdQuery<out T>, ascDirection: Boolean?): XdQuery<T> = doSort(
            entities,
            ascDirection ?: isDefaultAscSorting()
    )

    @Suppress("UNCHECKED_CAST")
    protected open fun doSort(entities: XdQuery<out T>, asc: Boolean): XdQuery<T> = entities as XdQuery<T>

    open fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext): XdQuery<T>? {
        return null
    }

    /**
     * Takes the cross product of the bounds, so 2 left and 3 right values call getIssueRange 6
     * times. Only non-null ranges are counted, and assertMaxValues sees the running count before
     * each union. Empty bounds or all-null ranges yield an empty query, not null.
     */
    open fun filterRange(leftBound: List<IFieldValue<*>>, rightBound: List<IFieldValue<*>>, context: ISearchContext,  assertMaxValues: (amount: Int) -> Unit): XdQuery<T>? {
        var values = 0
        var result: XdQuery<T> = emptyQuery(entityType)
        for (leftValue in leftBound) {
            for (rightValue in rightBound) {
                val rangeQuery = getIssueRange(leftValue, rightValue, context)
                if (rangeQuery != null) {
                    values++
                    assertMaxValues(values)
                    result = result.union(rangeQuery)
                }
            }
        }
        return result
    }

    open fun filterHas(context: ISearchContext): XdQuery<T>? {
        return null
    }

    open fun matchesHas(entity: T, context: ISearchContext): Boolean {
        return false
    }

    override fun getMatchingProjects(value: IFieldValue<*>): Set<XdProject>? {
        return null
    }

    open fun matchesRange(entity: T, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: ISearchContext): Boolean? {
        return null
    }
    /**
     * Used by sort whenever the caller passes a null direction.
     */
    override fun isDefaultAscSorting() = true
}
