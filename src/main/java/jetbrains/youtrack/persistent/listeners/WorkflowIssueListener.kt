/*
 * Hooks into the flush of a transient store session, before constraints are checked, to run issue
 * workflow processing and then entity change handlers. The listener lists are injected by Spring
 * and stay empty when no such beans exist. Nothing runs while workflowIssueListenerDisabled is on.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.exodus.database.EntityChangeType
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.youtrack.api.workflow.configuration.AfterWorkflowListener
import jetbrains.youtrack.api.workflow.configuration.BeforeWorkflowListener
import jetbrains.youtrack.api.workflow.configuration.ChangeHandlersFactory
import jetbrains.youtrack.api.workflow.configuration.workflowIssueListenerDisabled
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.afterWorkflow
import jetbrains.youtrack.persistent.beforeWorkflow
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdModel
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Runs the issue processing around the workflow rules when changes are flushed: for each changed issue the
 * before-workflow listeners and checks, then the after-workflow steps and listeners; then the change handlers of
 * every entity changed so far, by group and priority.
 */
@Component("workflowIssueListener")
class WorkflowIssueListener : TransientStoreSessionListener {
    @Autowired(required = false)
    var beforeWorkflowListeners: List<BeforeWorkflowListener> = emptyList()

    @Autowired(required = false)
    var afterWorkflowListeners: List<AfterWorkflowListener> = emptyList()

    @Autowired(required = false)
    var changeHandlersFactories: List<ChangeHandlersFactory> = emptyList()

    override fun beforeFlushBeforeConstraints(session: TransientStoreSession, changedEntities: MutableSet<TransientEntityChange>) {
        if (workflowIssueListenerDisabled.isOn) return
        // Removed issues are left out. The list is taken once, so issues first changed by the
        // steps below are not processed in this flush.
        val issues = changedEntities
                .filter { it.changeType != EntityChangeType.REMOVE && it.transientEntity.type == XdIssue.entityType }
                .map { it.transientEntity }
        for (issue in issues) {
            beforeWorkflowListeners.forEach { it.onBeforeWorkflowExecuted(issue) }
            issue.toXd<XdIssue>().beforeWorkflow()
        }
        // Every issue finishes the before phase before any issue enters the after phase.
        for (issue in issues) {
            issue.toXd<XdIssue>().afterWorkflow()
            afterWorkflowListeners.forEach { it.onAfterWorkflowExecuted(issue) }
        }
        // Reads the session's tracker again, not changedEntities, so entities changed by the
        // workflow steps above are included; types unknown to XdModel are skipped.
        session.transientChangesTracker.changes
                .filter { it.changeType != EntityChangeType.REMOVE && XdModel[it.transientEntity.type] != null }
                .flatMap { change ->
                    val entity = change.transientEntity.toXd<XdEntity>()
                    // Every factory is asked for handlers for every changed entity. Handlers then
                    // run sorted by group, then by value within a group, so (1,5) runs before
                    // (2,0).
                    changeHandlersFactories.flatMap { it.create(entity) }
                }
                .sortedWith(compareBy({ it.priority.group }, { it.priority.value }))
                .forEach { it.doInvoke() }
    }
}
