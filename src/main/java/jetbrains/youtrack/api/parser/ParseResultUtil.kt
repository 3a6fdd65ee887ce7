package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.ISearchContext
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery

interface ParseResultUtil {
    /**
     * Sorts by the sorts the query names.
     */
    fun <T : XdEntity> sort(entityType: XdEntityType<T>, entities: XdQuery<T>, parseResult: IParseResult<T>): XdQuery<T>

    /**
     * Sorts by the given sorts, the first one deciding first.
     */
    fun <T : XdEntity> sort(entityType: XdEntityType<T>, entities: XdQuery<T>, sorts: List<SortProperty<T>>, context: ISearchContext): XdQuery<T>
}
