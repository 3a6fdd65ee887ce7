package jetbrains.youtrack.api.workflow.configuration

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.application.ThreadLocalFlag
import jetbrains.youtrack.api.application.ThreadLocalToggle

/**
 * Called for a changed issue before the workflow rules run on it.
 */
interface BeforeWorkflowListener {
    fun onBeforeWorkflowExecuted(issue: Entity)
}

/**
 * Called for a changed issue after the workflow rules ran on it.
 */
interface AfterWorkflowListener {
    fun onAfterWorkflowExecuted(issue: Entity)
}

/**
 * Turned on for a thread whose issue changes the workflow must not react to.
 */
val workflowIssueListenerDisabled: ThreadLocalToggle = ThreadLocalFlag()
