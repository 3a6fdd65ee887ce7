/*
 * Persists a transient-store user job that, for one issue, sets each comment whose project differs
 * from the issue's to the issue's project. Callers create it through new and set issue. Later,
 * getJob wraps the update in a silent transactional action.
 */
package jetbrains.youtrack.persistent.job

import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.comments
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query

class XdMoveCommentsToAnotherProjectUserJob(entity: Entity) : XdUserJob(entity) {
    companion object : XdNaturalEntityType<XdMoveCommentsToAnotherProjectUserJob>(
        "MoveCommentsToAnotherProjectUserJob",
        @Suppress("INACCESSIBLE_TYPE") TransientStoreContainer
    ) {
        // Base user job initialization runs before the caller's init block
        override fun new(init: XdMoveCommentsToAnotherProjectUserJob.() -> Unit): XdMoveCommentsToAnotherProjectUserJob = super.new {
            XdUserJob.doInit(this)
            init()
        }
    }

    /**
     * With cascade delete, removing the linked issue also removes this pending job.
     */
    var issue: XdIssue by xdLink1(XdIssue, onTargetDelete = OnDeletePolicy.CASCADE)

    override fun getJob(): PersistentUserActionJob<*>? = SilentTransactionalUserActionJob(this) { job: XdMoveCommentsToAnotherProjectUserJob ->
        val issue = job.issue
        // Only comments whose project differs from the issue's are selected, so matching ones are
        // skipped and a rerun after success finds nothing. The batch helper receives "Process %d
        // comments" as its message format.
        issue.comments.query(XdIssueComment::project ne issue.project).processInBatchesReducingSequence("Process %d comments") {
            // The target is the issue's project at execution time, not when the job was created.
            it.project = issue.project
        }
    }

    override fun generateName(): String {
        return "Update project for issue comments: ${issue.idReadable}"
    }
}
