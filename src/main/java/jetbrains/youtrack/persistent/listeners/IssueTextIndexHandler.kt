/*
 * Runs after other issue change handlers, lowest priority in its group, to stamp the issue with a
 * fresh text index timestamp when it needs reindexing.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.persistent.textIndexManager
import jetbrains.youtrack.api.workflow.configuration.EntityChangeHandler
import jetbrains.youtrack.api.workflow.configuration.HandlerGroup
import jetbrains.youtrack.api.workflow.configuration.InvocationPolicy
import jetbrains.youtrack.core.persistent.issue.XdIssue

class IssueTextIndexHandler(issue: XdIssue) : EntityChangeHandler<XdIssue>(
    issue,
    EntityChangeHandler.Priority(
        HandlerGroup.AFTER, Int.MIN_VALUE

    )
) {
    override fun doInvoke(): EntityChangeHandler.InvocationResult {
        if (entity.shouldReindex) {
            entity.textUpdated = textIndexManager.incUpdatedTs()
        }
        // The same result is returned whether or not the issue was stamped.
        return EntityChangeHandler.InvocationResult(false, InvocationPolicy.DONT_INVOKE)
    }
}
