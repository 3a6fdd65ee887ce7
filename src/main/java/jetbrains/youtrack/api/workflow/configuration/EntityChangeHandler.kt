package jetbrains.youtrack.api.workflow.configuration

import kotlinx.dnq.XdEntity

enum class HandlerGroup {
    AFTER
}

enum class InvocationPolicy {
    DONT_INVOKE
}

/**
 * Reacts to a change of one entity when the changes are flushed; handlers run by group, then by priority value.
 */
abstract class EntityChangeHandler<T : XdEntity>(val entity: T, val priority: Priority) {

    abstract fun doInvoke(): InvocationResult

    class Priority(val group: HandlerGroup, val value: Int)

    /**
     * changed tells whether the handler changed the entity; policy whether it is to be invoked again.
     */
    class InvocationResult(val changed: Boolean, val policy: InvocationPolicy)
}

/**
 * Makes the change handlers for a changed entity; each factory is a bean.
 */
interface ChangeHandlersFactory {
    fun create(entity: XdEntity): Iterable<EntityChangeHandler<*>>
}
