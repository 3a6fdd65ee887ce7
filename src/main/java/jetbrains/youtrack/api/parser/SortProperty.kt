/*
 * One sort key applied to an issue query within a search context.
 */
package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.ISearchContext
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery

/**
 * One "sort by" item.
 */
interface SortProperty<T : XdEntity> {
    /**
     * Accepts a query of T or any subtype and returns it as a query of T.
     */
    fun sort(issues: XdQuery<out T>, context: ISearchContext): XdQuery<T>
}
