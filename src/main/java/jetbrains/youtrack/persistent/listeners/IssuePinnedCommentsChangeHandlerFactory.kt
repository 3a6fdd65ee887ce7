/*
 * Supplies workflow change handlers for each entity. An issue comment gets one
 * IssuePinnedCommentsRestrictionsHandler wrapping it.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.workflow.configuration.ChangeHandlersFactory
import jetbrains.youtrack.api.workflow.configuration.EntityChangeHandler
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.XdEntity
import org.springframework.stereotype.Component

@Component
class IssuePinnedCommentsChangeHandlerFactory : ChangeHandlersFactory {
    override fun create(entity: XdEntity): Iterable<EntityChangeHandler<*>> {
        if (entity is XdIssueComment) {
            return listOf(IssuePinnedCommentsRestrictionsHandler(entity))
        }
        // Any other entity type gets no handlers, so pin limits apply only to issue comments.
        return emptyList()
    }
}
