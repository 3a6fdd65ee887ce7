/*
 * Resource view of an issue project-change user job that links the affected issue and keeps an
 * earlier issue ID as a string; permission is refused.
 */
package jetbrains.charisma.persistent.job

import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.string_required
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.persistent.job.XdIssueProjectChangeUserJob

open class IssueProjectChangeUserJob : UserJob() {
    override val xdEntity by entityDelegate<XdIssueProjectChangeUserJob>()

    var issue by directed(Issue::class)
    /**
     * Declared with string_required, so this value must be present.
     */
    var oldIssueId by string_required()

    override fun isOperationPermitted(): Boolean {
        return false
    }
}
