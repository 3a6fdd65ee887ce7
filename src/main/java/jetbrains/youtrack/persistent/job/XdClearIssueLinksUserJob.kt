/*
 * A persistent user job that deletes, from issues, the links named by one issue link prototype.
 * The companion factory copies the prototype's two association names, its role names and its
 * display name into the job's string properties. Later, getJob reads them back to build a silent
 * transactional action that sweeps matching issues in batches, outward side first and inward side
 * second. Job entities are created in the transient store container.
 */
package jetbrains.youtrack.persistent.job

import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.query.distinct
import kotlinx.dnq.query.query

class XdClearIssueLinksUserJob(entity:Entity) : XdUserJob(entity) {
    companion object : XdNaturalEntityType<XdClearIssueLinksUserJob>(storeContainer = TransientStoreContainer) {
        /**
         * Runs the base job setup before the caller's init block, so values set in init are
         * applied after that setup.
         */
        override fun new(init: XdClearIssueLinksUserJob.() -> Unit) = super.new {
            XdUserJob.doInit(this)
            init()
        }

        /**
         * The role names come from getRoleName, with true for the source-to-target side and false
         * for the reverse; init defaults to doing nothing.
         */
        fun new(prototype: XdIssueLinkPrototype, init: XdClearIssueLinksUserJob.() -> Unit = {}) = super.new {
            XdUserJob.doInit(this)
            sourceToTargetAssociationName = prototype.sourceToTargetAssociationName
            targetToSourceAssociationName = prototype.targetToSourceAssociationName
            sourceToTargetRole = prototype.getRoleName(true)
            targetToSourceRole = prototype.getRoleName(false)
            linkName = prototype.namePresentation
            init()
        }
    }

    /**
     * Both required names serve as the link names passed to LinkNotNull and to deleteLinks.
     */
    var sourceToTargetAssociationName by xdRequiredStringProp()
    var targetToSourceAssociationName by xdRequiredStringProp()
    /**
     * The role names only appear in the progress message templates below.
     */
    var sourceToTargetRole by xdStringProp()
    var targetToSourceRole by xdStringProp()
    var linkName: String? by xdStringProp()

    // Removes both directions of the prototype's links from every issue that has them
    override fun getJob(): PersistentUserActionJob<*>? = SilentTransactionalUserActionJob(this) { job: XdClearIssueLinksUserJob ->
            XdIssue.query(LinkNotNull(job.sourceToTargetAssociationName)).distinct()
                .processInBatchesReducingSequence(
                    "Clear outward links {${job.sourceToTargetRole}} in %d issues",
                    call = {
                        (it.entity as TransientEntity).deleteLinks(job.sourceToTargetAssociationName)
                    })

            // Runs after the outward sweep in the same action, selecting issues that hold the
            // reverse association; distinct keeps each issue once per sweep.
            XdIssue.query(LinkNotNull(job.targetToSourceAssociationName)).distinct()
                .processInBatchesReducingSequence(
                    "Clear inward links {${job.targetToSourceRole}} in %d issues",
                    call = {
                        (it.entity as TransientEntity).deleteLinks(job.targetToSourceAssociationName)
                    })
        }

    /**
     * If linkName is null, the string template renders it as "null".
     */
    override fun generateName(): String = "Clear links for link prototype $linkName"
}
