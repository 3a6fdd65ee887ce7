/*
 * Resource view of a delete-tag user job, backed by XdDeleteTagUserJob, that exposes its target
 * tag as a directed link. Updates copy the tag link from the incoming entity, and permission
 * depends on the logged-in user's delete access to the stored tag.
 */
package jetbrains.charisma.persistent.job

import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.issueFolders.Tag
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.persistent.job.XdDeleteTagUserJob

open class DeleteTagUserJob : UserJob() {
    override val xdEntity: XdDeleteTagUserJob by entityDelegate()
    var tag by directed(Tag::class)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Base fields are applied before the tag link is copied from the incoming entity.
        applyLink(that, DeleteTagUserJob::tag)
    }

    override fun isOperationPermitted(): Boolean {
        // Reads the tag from the stored entity, not from the resource property.
        val tag = xdEntity.tag
        // A job with no tag is refused; otherwise the user needs DELETE access on the tag.
        return tag != null && isAccessible(tag, Operation.DELETE, loggedInUser)
    }
}
