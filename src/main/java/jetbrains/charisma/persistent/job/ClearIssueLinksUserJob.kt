/*
 * Resource view of a clear-issue-links user job, backed by XdClearIssueLinksUserJob, that exposes
 * the link name and both association names and roles as strings.
 */
package jetbrains.charisma.persistent.job

import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.persistent.job.XdClearIssueLinksUserJob

open class ClearIssueLinksUserJob: UserJob() {
    override val xdEntity by entityDelegate<XdClearIssueLinksUserJob>()
    var linkName by string()
    var sourceToTargetAssociationName by string()
    var targetToSourceAssociationName by string()
    var sourceToTargetRole by string()
    var targetToSourceRole by string()

    /**
     * Returns false for every caller, whatever the job's state.
     */
    override fun isOperationPermitted(): Boolean = false
}
