/*
 * Persisted background job that updates mentions of a user after their login changes. The
 * companion creates the entity in the transient store, and getJob passes the user, the stored old
 * login and the current login to the mentions provider container.
 */
package jetbrains.youtrack.persistent.job

import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.charisma.parser.mention.mentionsProviderContainer
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

class XdRenameUserMentionsUserJob(entity: Entity) : XdUserJob(entity) {
    companion object : XdNaturalEntityType<XdRenameUserMentionsUserJob>("RenameUserMentionsUserJob", TransientStoreContainer) {
        override fun new(init: XdRenameUserMentionsUserJob.() -> Unit): XdRenameUserMentionsUserJob = super.new {
            // Base job fields are set before the caller's init block runs.
            XdUserJob.doInit(this)
            init()
        }
    }

    /**
     * With CASCADE, deleting the user deletes this pending job too.
     */
    var user by xdLink1(XdUser, onDelete = OnDeletePolicy.CASCADE)
    /**
     * The user already holds the new login, so the old one must be kept here.
     */
    var oldLogin by xdRequiredStringProp()

    override fun getJob(): PersistentUserActionJob<*>? = SilentTransactionalUserActionJob(this) { job: XdRenameUserMentionsUserJob ->
        mentionsProviderContainer.processRename(job.user, job.oldLogin, job.user.login)
    }

    /**
     * Reads the user's current login as the new name.
     */
    override fun generateName(): String = "Update mentions on user rename from $oldLogin to ${user.login}"
}
