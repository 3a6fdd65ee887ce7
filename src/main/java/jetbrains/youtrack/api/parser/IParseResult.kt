package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.ISearchContext
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery

/**
 * A parsed query over entities of type T.
 */
interface IParseResult<T : XdEntity> {
    val context: ISearchContext

    val parseErrors: List<ParseError>

    /**
     * The entities the query selects, unsorted and unsecured.
     */
    val documents: XdQuery<T>

    /**
     * The sorts the query names ("sort by: ..."), in order; an issue query of one folder that names none has the folder's manual order.
     */
    val sortProperties: List<SortProperty<T>>

    /**
     * The words the query searches for in the text of the field.
     */
    fun getTextSearch(field: IField): Iterable<String>

    /**
     * Adds to values the values the query searches for in the field.
     */
    fun collectSearchedValues(field: IField, values: MutableCollection<in IFieldValue<*>>)
}

class ParseError(val message: String)
