/*
 * Computes, on every read, the actions that apply to an entity within an optional project context,
 * and serves them through ActionResourceFactory. The supplied getter provides the entity and its
 * context.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.metadata.BaseReadOnlyDelegate
import jetbrains.youtrack.api.plugin.actionsProviders
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlin.reflect.KProperty

class ActionsDelegate<R: DatabaseEntity>(private val getter: () -> Pair<R, XdProject?>?) : BaseReadOnlyDelegate<R, List<EntityAction>>(ActionResourceFactory()) {

    /**
     * The copy shares the same getter; the resource and filter arguments are not used.
     */
    override fun createCopy(resource: ReadOnlyResourceFactory<R, List<EntityAction>>?, filter: ((R, Any?) -> Boolean)?): ActionsDelegate<R> {
        return ActionsDelegate(getter)
    }

    override fun getValue(thisRef: R, property: KProperty<*>): List<EntityAction> {
        // A null from the getter means there is no entity or context, so the property reads as an
        // empty list.
        val pair = getter() ?: return emptyList()
        val (entity, context) = pair
        // Sorting by name keeps the order stable whatever order the providers return.
        return actionsProviders.getApplicableActions(entity.xdEntity, context).map { EntityAction(it, entity, context) }.sortedBy { it.name }
    }
}
