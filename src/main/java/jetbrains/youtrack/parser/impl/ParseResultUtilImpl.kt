package jetbrains.youtrack.parser.impl

import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IParseResult
import jetbrains.youtrack.api.parser.ParseResultUtil
import jetbrains.youtrack.api.parser.SortProperty
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import org.springframework.stereotype.Component

@Component("parseResultUtil")
class ParseResultUtilImpl : ParseResultUtil {
    override fun <T : XdEntity> sort(entityType: XdEntityType<T>, entities: XdQuery<T>, parseResult: IParseResult<T>): XdQuery<T> =
            sort(entityType, entities, parseResult.sortProperties, parseResult.context)

    /**
     * A later sort of a query decides before the earlier ones, so the sorts are applied from the last to the first.
     */
    override fun <T : XdEntity> sort(entityType: XdEntityType<T>, entities: XdQuery<T>, sorts: List<SortProperty<T>>, context: ISearchContext): XdQuery<T> {
        var result = entities
        for (sort in sorts.asReversed()) {
            result = sort.sort(result, context)
        }
        return result
    }
}
