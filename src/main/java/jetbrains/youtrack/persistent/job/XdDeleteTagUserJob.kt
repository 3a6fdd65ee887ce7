/*
 * Deletes an issue tag as a background user job. Creating the job requires a tag, gives it to the
 * search user, removes its read permissions and renames it with a deleted suffix. getJob later
 * detaches the tag from its issues in batches and then deletes it.
 */
package jetbrains.youtrack.persistent.job

import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSearchUser
import jetbrains.youtrack.persistent.tags
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_1

class XdDeleteTagUserJob(entity: Entity) : XdUserJob(entity) {

    var tag by xdLink0_1(XdIssueTag, onDeletePolicy = OnDeletePolicy.CLEAR)

    override fun onCreate() {
        super.onCreate()

        // A missing tag makes job creation fail with LogicException before anything is changed.
        val jobTag = tag ?: throw LogicException("Tag is required")
        jobTag.owner = XdSearchUser.get()
        jobTag.permittedReadUserGroups.clear()
        jobTag.permittedReadUsers.clear()
        jobTag.name = "${jobTag.name} (deleted)"
        // Writes the owner, permission and name changes out at creation, before the job itself
        // runs.
        flush()
    }

    /**
     * If the tag is already gone, the CLEAR policy has emptied the link and the job does nothing.
     * Otherwise every issue drops the tag before the tag itself is removed.
     */
    override fun getJob(): PersistentUserActionJob<*>? = SilentTransactionalUserActionJob(this) { j ->
        j.tag?.let { tag ->
            tag.issues.processInBatchesReducingSequence { issue ->
                issue.tags.remove(tag)
            }

            tag.delete()
        }
    }

    override fun generateName() = "Delete tag ${tag?.name} by user ${tag?.owner?.login}"

    companion object : XdNaturalEntityType<XdDeleteTagUserJob>("DeleteTagUserJob", TransientStoreContainer) {
        override fun new(init: XdDeleteTagUserJob.() -> Unit): XdDeleteTagUserJob {
            return super.new {
                XdUserJob.doInit(this)
                init()
            }
        }
    }
}
