/*
 * Resource view of a move-comments user job, backed by XdMoveCommentsToAnotherProjectUserJob, that
 * links only the issue involved; isOperationPermitted returns false unconditionally.
 */
package jetbrains.charisma.persistent.job

import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.persistent.job.XdMoveCommentsToAnotherProjectUserJob

open class MoveCommentsToAnotherProjectUserJob: UserJob() {
    override val xdEntity by entityDelegate<XdMoveCommentsToAnotherProjectUserJob>()
    var issue by directed(Issue::class)

    override fun isOperationPermitted(): Boolean = false

}
