/*
 * Field filter that filters nothing: it rejects every field value, returns null from matchesValue
 * and builds no query, while field matching comes from PredefinedFieldFilter.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery

open class NoFilterFieldFilter<T : XdEntity>(entityType: XdEntityType<out T>) : PredefinedFieldFilter<T>(entityType) {

    /**
     * Returns false whatever the context, activity, projects or value, so this filter accepts no
     * value here.
     */
    override fun acceptsFieldValue(context: ISearchContext,
                                   activity: IContext.Activity,
                                   projects: Iterable<XdProject>,
                                   value: IFieldValue<*>): Boolean = false

    override fun matchesValue(entity: T,
                              value: IFieldValue<*>?,
                              context: ISearchContext): Boolean? = null

    override fun filter(value: IFieldValue<*>,
                        context: ISearchContext): XdQuery<T>? = null

}
