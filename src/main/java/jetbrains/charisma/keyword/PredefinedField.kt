package jetbrains.charisma.keyword

import jetbrains.charisma.parser.filter.BaseEmptyFieldValue
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.AliasFlag
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldFilter
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.sortedBy
import kotlin.reflect.KProperty1

/**
 * A field that every project has (project, tag, by, created, ...); the beans are made in PredefinedFieldsConfiguration.
 * A value that is a PredefinedFieldValue says itself which issues it selects; for any other value the field selects
 * by the entity the value names (filterBy). A field without filterBy, has or sortProperty does not filter issues.
 */
class PredefinedField(
        alias: String,
        override val ordinal: Int,
        /**
         * False for the fields that name other fields ("has", "sort by") rather than filter by values.
         */
        filters: Boolean = true,
        /**
         * Whether the issue itself holds the field's value, so that it is shown without a query to the store.
         */
        val instant: Boolean = false,
        override val isMultivalue: Boolean = false,
        private val trees: (IContext) -> Iterable<PrefixIterableKey<*>> = { emptyList() },
        private val filterBy: ((Any, IContext) -> XdQuery<XdIssue>?)? = null,
        private val has: ((XdUser) -> XdQuery<XdIssue>)? = null,
        /**
         * The issue property that "sort by" orders by; such fields list the latest first unless told otherwise.
         */
        private val sortProperty: KProperty1<XdIssue, *>? = null
) : BaseField() {

    override val presentation: String = alias.replaceFirstChar { it.titlecase() }

    override val aliases: List<FieldAlias> = listOf(FieldAlias(0, alias, *listOfNotNull(
            AliasFlag.FILTER.takeIf { filters }, AliasFlag.HAS.takeIf { has != null }, AliasFlag.SORT.takeIf { sortProperty != null }
    ).toTypedArray()))

    override val isPredefined: Boolean
        get() = true

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> = trees(ctx)

    override fun acceptsFieldValue(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean =
            value !is PredefinedFieldValue || value.acceptsPredefinedField(context, activity, projects, this)

    /**
     * An empty value ("untagged") selects the issues that don't have the field.
     */
    override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        if (value is PredefinedFieldValue) value.filter(this, context, me)?.let { return it }
        if (value is BaseEmptyFieldValue<*>) return has?.let { XdIssue.all().exclude(it(me)) }
        val entity = value.fieldValue ?: return null
        return filterBy?.invoke(entity, context)
    }

    /**
     * A word that no tree of the field knows: the fields that hold text select the issues whose text contains it, the
     * date fields take it as the name of a period.
     */
    fun filterWord(word: String, context: IContext): XdQuery<XdIssue>? = filterBy?.invoke(word, context)

    override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? {
        if (value is PredefinedFieldValue) value.matchesIssue(issue, this, context, me)?.let { return it }
        return value?.let { filter(it, context, me) }?.let { issue in it }
    }

    override fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>? = has?.invoke(me)

    override fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser): Boolean =
            filterHasField(context, me)?.let { issue in it } ?: false

    override fun <T : XdEntity> getFilter(entityType: XdEntityType<out T>): IFieldFilter<T>? {
        if (entityType != XdIssue || (filterBy == null && has == null && sortProperty == null)) return null
        @Suppress("UNCHECKED_CAST")
        return IssueFilter() as IFieldFilter<T>
    }

    private inner class IssueFilter : IssueFieldFilter(this) {
        @Suppress("UNCHECKED_CAST")
        override fun doSort(entities: XdQuery<out XdIssue>, asc: Boolean): XdQuery<XdIssue> =
                sortProperty?.let { (entities as XdQuery<XdIssue>).sortedBy(it, asc) } ?: super.doSort(entities, asc)

        override fun isDefaultAscSorting() = sortProperty == null
    }
}

/**
 * Filters issues as the field itself does.
 */
open class IssueFieldFilter(private val field: IField) : PredefinedFieldFilter<XdIssue>(XdIssue) {
    override fun acceptsFieldValue(context: ISearchContext, activity: IContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>) =
            field.acceptsFieldValue(context, activity, projects, value)

    override fun matchesValue(entity: XdIssue, value: IFieldValue<*>?, context: ISearchContext) =
            field.matchesIssue(entity, value, context, context.currentUser)

    override fun filter(value: IFieldValue<*>, context: ISearchContext) =
            field.filter(value, context, context.currentUser)
}
