/*
 * Persisted background job that, after a project's short name changes, rewrites mentions of its
 * issues from the old ID form to their current readable ID. The companion creates the entity in
 * the transient store, and getJob wraps the work in a silent transactional job run as the user
 * from XdLoginChangeHandlerUser. That job walks the project's issues in batches and hands each
 * issue once to the mentions provider container.
 */
package jetbrains.youtrack.persistent.job

import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.charisma.parser.mention.mentionsProviderContainer
import jetbrains.charisma.persistent.permissions
import jetbrains.exodus.core.dataStructures.hash.LongHashSet
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.mention.XdLoginChangeHandlerUser
import jetbrains.youtrack.refactoring.processInBatches

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

class XdRenameProjectMentionsUserJob(entity: Entity) : XdUserJob(entity) {
    companion object : XdNaturalEntityType<XdRenameProjectMentionsUserJob>("RenameProjectMentionsUserJob", TransientStoreContainer) {
        override fun new(init: XdRenameProjectMentionsUserJob.() -> Unit): XdRenameProjectMentionsUserJob = super.new {
            // Base job fields are set first, then the caller's init block runs, so anything init
            // assigns is applied after them.
            XdUserJob.doInit(this)
            init()
        }
    }

    /**
     * With CASCADE, deleting the project deletes this pending job too.
     */
    var project by xdLink1(XdProject, onDelete = OnDeletePolicy.CASCADE)
    /**
     * The project already carries its new short name, so the old one must be stored here to
     * rebuild the old IDs.
     */
    var oldShortName by xdRequiredStringProp()

    override fun getRunAs(): XdUser? = XdLoginChangeHandlerUser.get()
    override fun getJob(): PersistentUserActionJob<*>? = SilentTransactionalUserActionJob(this) { job: XdRenameProjectMentionsUserJob ->
        // an issue may show up in several batches; rename its mentions only once
        val processed = LongHashSet()
        // Drafts and deleted issues are skipped, and the rest are ordered by creation time
        // descending, newest first, then processed 500 at a time.
        permissions.excludeDraftsAndDeleted(job.project.issues)
                .sortedBy(XdIssue::created, false)
                .processInBatches("processed %d issues", 500) {
            if (!processed.contains(it.entityLocalId)) {
                processed.add(it.entityLocalId)
                // For example, with old short name "AB" and issue number 7, the old text "AB-7" is
                // renamed to the issue's current idReadable.
                mentionsProviderContainer.processRename(it, "${job.oldShortName}-${it.numberInProject}", it.idReadable)
            }
        }
    }

    /**
     * Reads the project's current short name, so it shows the new name.
     */
    override fun generateName(): String = "Change project short name from $oldShortName to ${project.shortName}"
}
