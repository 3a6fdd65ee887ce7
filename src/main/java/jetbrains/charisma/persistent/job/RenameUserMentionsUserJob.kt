/*
 * Wraps a stored rename-user-mentions job and exposes the job entity, its target user and the
 * user's previous login through delegated properties.
 */
package jetbrains.charisma.persistent.job

import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.metadata.string_required
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.persistent.job.XdRenameUserMentionsUserJob

open public class RenameUserMentionsUserJob : UserJob() {

    override val xdEntity: XdRenameUserMentionsUserJob by entityDelegate()

    public var user: User? by directed(User::class.javaObjectType)
    public var oldLogin: String by string_required()

    /**
     * Always returns false, so operations on this job are never permitted.
     */
    override fun isOperationPermitted(): Boolean {
        return false;
    }
}
