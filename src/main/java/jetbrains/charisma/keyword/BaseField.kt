/*
 * Provides shared default behaviour for parsed query and command fields: identity, sort naming,
 * value ordering, and hooks that return no-op, null or negative results for concrete fields to
 * override. The companion looks up category fields by reading prefixTrees under the
 * categoryTreeKey bean. It wraps a Kotlin lambda into an IPredicate that first screens out
 * anything that is not a BaseFieldNode. Identity runs from presentation through uniqueId into
 * equals and hashCode, so overriding uniqueId changes how fields compare and hash in sets and
 * maps.
 */
package jetbrains.charisma.keyword

import java.util.Comparator
import java.util.Locale

import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldFilter
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

abstract class BaseField protected constructor() : IField {

    companion object {
        /**
         * Nulls sort before any value, and values compare by name with a null name treated as
         * empty. For example, values named "b", null and "a" order as the null-named one, then
         * "a", then "b".
         */
        val DEFAULT_COMPARATOR = Comparator<IFieldValue<*>?> { o1, o2 ->
            when {
                o1 == null -> if (o2 == null) 0 else -1
                o2 == null -> 1
                else -> (o1.name ?: "").compareTo(o2.name ?: "")
            }
        }

        /**
         * The bean is fetched from ServiceLocator on every access rather than cached, and the cast
         * throws ClassCastException if the bean has another type.
         */
        private val categoryTreeKey: CategoryTreeKey
            get() = ServiceLocator.getBean("categoryTreeKey") as CategoryTreeKey

        /**
         * Returns the field of the node that tree.find yields for the alias under the wrapped
         * predicate, or null when it yields none.
         */
        fun findCategoryField(alias: String, predicate: (BaseFieldNode<*>) -> Boolean): IField? {
            val webrPredicate = predicate.asWebrPredicate()
            val node = prefixTrees.read(categoryTreeKey) { tree ->
                tree.find(alias, webrPredicate)
            } as BaseFieldNode<*>?
            return node?.field
        }

        /**
         * Maps every node that findAll accepts to its field through BaseFieldNodeToField, all
         * inside one read of the category tree.
         */
        fun findCategoryFields(predicate: (BaseFieldNode<*>) -> Boolean): Sequence<IField> {
            val webrPredicate = predicate.asWebrPredicate()
            @Suppress("UNCHECKED_CAST")
            return prefixTrees.read(categoryTreeKey) { tree ->
                tree.findAll(webrPredicate).map(BaseFieldNodeToField)
            } as Sequence<IField>
        }

        // Accepts only field nodes that satisfy the given predicate
        private fun ((BaseFieldNode<*>) -> Boolean).asWebrPredicate() = IPredicate {
            it is BaseFieldNode<*> && this@asWebrPredicate(it)
        }
    }

    override val uniqueId: String
        get() = presentation

    /**
     * By default this returns a single id, the field's own uniqueId, whatever the value and
     * context.
     */
    open fun getIdsForFieldValue(value: IFieldValue<*>, context: ISearchContext): Iterable<String> {
        return listOf(uniqueId)
    }

    /**
     * Commands reuse the search tree keys unless a subclass overrides this.
     */
    open fun getCommandTreeKeys(ctx: ICommandContext): Iterable<PrefixIterableKey<*>> {
        return getTreeKeys(ctx)
    }

    open fun getSortName(): String? {
        // Prefers the first alias flagged as sort, otherwise the first alias. If aliases is empty,
        // first() throws NoSuchElementException.
        val alias = aliases.firstOrNull { it.isSort } ?: aliases.first()
        // Only the first character is title-cased, so "priority" becomes "Priority".
        return alias.alias.replaceFirstChar { it.titlecase() }
    }

    override fun <T : XdEntity> getFilter(entityType: XdEntityType<out T>): IFieldFilter<T>? {
        return null
    }

    open fun addHasField(issue: XdIssue, pos: Boolean): Boolean {
        return false
    }

    override fun getFieldValuesComparator(): Comparator<IFieldValue<*>?> {
        return DEFAULT_COMPARATOR
    }

    open fun isVisible(user: XdUser): Boolean {
        return false
    }

    open fun setVisible(user: XdUser, value: Boolean) {}

    open fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: ISearchContext): Boolean {
        return false
    }

    override val isAggregateable: Boolean
        get() = false

    open fun getValues(issue: XdIssue, me: XdUser, group: DateGrouping?): Iterable<IFieldValue<*>>? {
        return null
    }

    override fun toString(): String {
        // Upper-cases with Locale.ROOT so the result does not depend on the default locale, so
        // "state" gives "STATE". It throws if aliases is empty.
        return aliases.first().alias.uppercase(Locale.ROOT)
    }

    /**
     * Equality and hashCode both rely only on uniqueId, which is the presentation unless
     * overridden. Fields with the same id are equal even if their classes differ.
     */
    override fun equals(other: Any?): Boolean {
        return other is BaseField && uniqueId == other.uniqueId
    }

    override fun hashCode(): Int = uniqueId.hashCode()

    open fun isReadOnlyField() = false

    override val isPredefined: Boolean
        get() = false

    open fun isPrototyped() = false

    open fun getCustomFieldPrototype() : Entity? = null

    open fun getVisibilityMask() = -1

    open fun getRemoveValueCommandExecutorFactory(context: ICommandContext): ICommandExecutorFactory? {
        return null
    }

    /**
     * By default removal is allowed in every project, including a null one.
     */
    open fun canRemoveInProject(project: XdProject?): Boolean {
        return true
    }

    open fun getAddValueCommandExecutorFactory(context: ICommandContext): ICommandExecutorFactory? {
        return null
    }

    open fun matchesCommandType(commandType: PredefinedCommandType?): Boolean {
        // A null command type always matches, while a specific command type matches only
        // multi-value fields.
        return commandType == null || isMultivalue
    }

    open fun getValueRenderer(): FieldValueRenderer? {
        return null
    }
}
