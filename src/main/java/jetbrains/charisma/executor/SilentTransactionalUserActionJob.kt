/*
 * Runs a persisted user job's action with five feature toggles applied, as the job's run-as user,
 * inside a transaction.
 */
package jetbrains.charisma.executor

import jetbrains.charisma.persistent.systemApplyEventMarker
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.application.runWith
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.api.workflow.configuration.workflowIssueListenerDisabled
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdUndefinedUser
import jetbrains.youtrack.persistent.issueUpdateDisabled
import jetbrains.youtrack.service.issueDuplicateServiceDisabled

open class SilentTransactionalUserActionJob<T : XdUserJob>(
    job: T,
    action: (T) -> Unit
) : PersistentUserActionJob<T>(job, action) {

    override fun executeAction() {
        val toggles = arrayOf(
            ruleEngineDisabled,
            systemApplyEventMarker,
            issueUpdateDisabled,
            issueDuplicateServiceDisabled,
            workflowIssueListenerDisabled
        )

        // The toggles cover both transactions below, including the author lookup.
        runWith(*toggles) {
            // Reads the run-as user in its own transaction, falling back to XdUndefinedUser when
            // none is set.
            val author = transactional { job.getRunAs() ?: XdUndefinedUser.get() }
            try {
                principalManager.setTemporaryServerPrincipal(author)
                // The action's changes are flushed inside this same transaction, which uses
                // queryCancellingPolicy.
                transactional(policy = queryCancellingPolicy) {
                    action(job)
                    flush()
                }
            } finally {
                // Cleared in finally, so a failing action does not leave the temporary principal
                // set.
                principalManager.unsetTemporaryServerPrincipal()
            }
        }
    }
}
