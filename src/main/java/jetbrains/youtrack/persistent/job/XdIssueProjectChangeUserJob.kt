/*
 * Persists a transient-store user job that, after an issue moves to another project, rewrites
 * mentions of its former readable ID to its current one. Callers create it through new and set
 * issue and oldIssueId. Later, getJob wraps the rename in a silent transactional action that runs
 * as the login change handler user.
 */
package jetbrains.youtrack.persistent.job

import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.charisma.parser.mention.mentionsProviderContainer
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.mention.XdLoginChangeHandlerUser
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.link.OnDeletePolicy

class XdIssueProjectChangeUserJob(entity: Entity) : XdUserJob(entity) {
    companion object : XdNaturalEntityType<XdIssueProjectChangeUserJob>(
        "IssueProjectChangeUserJob",
        @Suppress("INACCESSIBLE_TYPE") TransientStoreContainer
    ) {
        // Base user job initialization runs before the caller's init block
        override fun new(init: XdIssueProjectChangeUserJob.() -> Unit): XdIssueProjectChangeUserJob = super.new {
            XdUserJob.doInit(this)
            init()
        }
    }

    /**
     * With cascade delete, removing the linked issue also removes this pending job.
     */
    var issue: XdIssue by xdLink1(XdIssue, onTargetDelete = OnDeletePolicy.CASCADE)

    /**
     * Required, so the init block passed to new must set it, e.g. A-5 for an issue that is now
     * B-12.
     */
    var oldIssueId: String by xdRequiredStringProp()

    override fun getRunAs(): XdUser? = XdLoginChangeHandlerUser.get()

    /**
     * The current ID is read when the job runs, so processRename gets (issue, A-5, B-12) in that
     * example.
     */
    override fun getJob(): PersistentUserActionJob<*>? = SilentTransactionalUserActionJob(this) { job: XdIssueProjectChangeUserJob ->
        mentionsProviderContainer.processRename(job.issue, job.oldIssueId, job.issue.idReadable)
    }

    override fun generateName(): String {
        return "Change project for issue ${issue.idReadable}, previously ${oldIssueId}"
    }
}
