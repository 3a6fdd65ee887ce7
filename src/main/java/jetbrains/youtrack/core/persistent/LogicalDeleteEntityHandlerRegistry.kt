package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.persistent.XdLogicalDeleteEntity
import org.springframework.stereotype.Component

/**
 * Runs what has to happen once an entity is marked deleted: the handlers registered for it.
 */
@Component("logicalDeleteEntityHandlerRegistry")
class LogicalDeleteEntityHandlerRegistry(private val handlers: List<LogicalDeleteEntityHandler>) {

    fun markDeletedEntityAfterWorkflow(entity: XdLogicalDeleteEntity) {
        handlers.forEach { it.markDeleted(entity) }
    }
}

interface LogicalDeleteEntityHandler {
    fun markDeleted(entity: XdLogicalDeleteEntity)
}
