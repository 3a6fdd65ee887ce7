/*
 * Supplies change handlers for an entity: a single issue text-index handler for issues that still
 * exist, and none for anything else.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.workflow.configuration.ChangeHandlersFactory
import jetbrains.youtrack.api.workflow.configuration.EntityChangeHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.XdEntity
import org.springframework.stereotype.Component

@Component
class TextIndexIssueHandlerFactory : ChangeHandlersFactory {
  override fun create(entity: XdEntity): Iterable<EntityChangeHandler<*>> {
    // Removed issues get no handler, so no text-index handler is created for them.
    if (entity is XdIssue && !entity.isRemoved) {
      return listOf(IssueTextIndexHandler(entity))
    }
    return emptyList()
  }
}
