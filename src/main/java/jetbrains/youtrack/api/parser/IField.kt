package jetbrains.youtrack.api.parser

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery

/**
 * A field of the search and command language: named by its aliases, matched against the values that its tree keys
 * lead to, and turned into issue queries.
 */
interface IField {
    val presentation: String

    val aliases: Iterable<FieldAlias>

    /**
     * Fields with one id are one field.
     */
    val uniqueId: String

    /**
     * The id under which text search results of this field are reported.
     */
    val searchId: String
        get() = uniqueId

    val isMultivalue: Boolean

    val isAggregateable: Boolean

    val isPredefined: Boolean

    /**
     * Fields are tried and listed in ascending ordinal.
     */
    val ordinal: Int

    /**
     * The trees in which the values of this field are looked up.
     */
    fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>>

    fun <T : XdEntity> getFilter(entityType: XdEntityType<out T>): IFieldFilter<T>?

    fun getFieldValuesComparator(): Comparator<IFieldValue<*>?>

    /**
     * Whether the value may stand for this field; activity is null when a query is run rather than suggested for.
     */
    fun acceptsFieldValue(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean

    /**
     * The issues that have the value in this field; null when this field does not filter by the value.
     */
    fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>?

    fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean?

    /**
     * The issues for "has: field"; null when this field cannot be used there.
     */
    fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>?

    fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser): Boolean
}
