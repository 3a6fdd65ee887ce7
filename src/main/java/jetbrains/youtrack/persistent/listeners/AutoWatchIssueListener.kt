/*
 * Makes users watchers of issues they vote on, update or comment on, when their notification
 * profile turns that kind of auto-watch on, by reacting to store sessions just before they flush.
 * beforeFlushBeforeConstraints walks the changed entities: for edited, non-draft issues it checks
 * for new voters and a changed updater, and for newly added comments it checks the author. Each
 * candidate passes the matching profile flag and then watch, which skips the reporter and
 * assignees. A per-thread session marker keeps one session from being processed twice until
 * constraints pass or fail or processing throws. A per-thread ignore flag, or the rule engine's
 * own, disables the pass.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.userFields
import jetbrains.charisma.service.userProfileService
import jetbrains.exodus.database.EntityChangeType
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.application.ruleEngine
import jetbrains.youtrack.api.user.NotificationsUserProfile
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.tag.watch

import kotlinx.dnq.toXd
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.hasChanges

import org.springframework.stereotype.Component

@Component("autowatchIssueListener")
@LocalScoped
class AutoWatchIssueListener : TransientStoreSessionListener {

    companion object {
        /**
         * Sentinel compared by identity, so only this exact object in ignoreThreads marks the
         * thread as ignored.
         */
        private val IGNORE_FLAG = Any()
    }

    private val ignoreThreads: ThreadLocal<Any> = ThreadLocal()
    /**
     * Session already handled on this thread; it is set before the loop, so a repeated call for
     * the same session returns at once.
     */
    private val threadCurrentSession = ThreadLocal<TransientStoreSession?>()

    @Deprecated("")
    override fun beforeFlushAfterConstraints(session: TransientStoreSession, changedEntities: MutableSet<TransientEntityChange>) {
        // Clearing after constraints pass lets a later flush on this thread be handled again, even
        // for the same session object.
        threadCurrentSession.remove()
    }

    override fun afterConstraintsFail(session: TransientStoreSession, exceptions: MutableSet<DataIntegrityViolationException>) {
        // A failed flush must not leave the marker behind, or the next flush of that session would
        // be skipped.
        threadCurrentSession.remove()
    }

    override fun beforeFlushBeforeConstraints(session: TransientStoreSession, changedEntities: MutableSet<TransientEntityChange>) {
        if (isAutowatchDisabled()) {
            return
        }
        // Identity check: a different session on the same thread replaces the marker and is
        // processed.
        if (threadCurrentSession.get() === session) {
            return
        }
        try {
            threadCurrentSession.set(session)
            for (change in changedEntities) {
                // Removed entities are skipped before any type check.
                if (change.changeType == EntityChangeType.REMOVE) {
                    continue
                }
                if (DnqUtils._instanceOf(change.transientEntity, XdIssue.entityType)) {
                    val entity = change.transientEntity.toXd<XdIssue>()
                    // Only edits to existing issues count; for comments it is the reverse, and
                    // only additions count.
                    if (change.changeType == EntityChangeType.ADD) {
                        continue
                    }
                    if (entity.isDraft)
                        // Draft issues are skipped; later changes in this flush are still handled.
                        continue
                    if (entity hasChanges XdIssue::voters) {
                        val snapshotEntity = change.getSnapshotEntity()
                        // hasChanges is also true when voters are only removed, so only added
                        // links lead on. The watcher is the logged-in user, not the added voter.
                        if (snapshotEntity.getAddedLinks(XdIssue::voters.getDBName(XdIssue::class.entityType)).isNotEmpty()) {
                            watchIssueOnVotesChange(xdLoggedInUser, entity)
                        }
                    }
                    if (entity hasChanges XdIssue::updatedBy) {
                        watchIssueOnUpdate(entity.updatedBy, entity)
                    }
                } else if (DnqUtils._instanceOf(change.transientEntity, XdIssueComment.entityType) &&
                        change.changeType == EntityChangeType.ADD
                ) {
                    val entity = change.transientEntity.toXd<XdIssueComment>()
                    watchIssueOnNewComment(entity.author, entity.issue)
                }
            }
        } catch (exception: RuntimeException) {
            // Reset before rethrowing so a retry of this session is not silently skipped.
            threadCurrentSession.remove()
            throw exception
        }
    }

    private fun watchIssueOnVotesChange(watcher: XdUser, i: XdIssue) {
        val notificationsProfile: NotificationsUserProfile = userProfileService.getNotificationsProfile(watcher)
        if (notificationsProfile.isAutoWatchOnVote) {
            watch(watcher, i)
        }
    }

    private fun watchIssueOnUpdate(updater: XdUser, i: XdIssue) {
        val notificationsProfile: NotificationsUserProfile = userProfileService.getNotificationsProfile(updater)
        if (notificationsProfile.isAutoWatchOnUpdate) {
            watch(updater, i)
        }
    }

    private fun watchIssueOnNewComment(updater: XdUser, i: XdIssue) {
        val notificationsProfile: NotificationsUserProfile = userProfileService.getNotificationsProfile(updater)
        if (notificationsProfile.isAutoWatchOnComment) {
            watch(updater, i)
        }
    }

    private fun watch(updater: XdUser, issue: XdIssue) {
        // The reporter and the assignees are never added as watchers here.
        if (updater != issue.reporter && updater !in userFields.getIssueAssignees(issue)) {
            issue.watch(updater)
        }
    }

    override fun flushed(session: TransientStoreSession, changedEntities: MutableSet<TransientEntityChange>) {}

    /**
     * Either flag disables auto-watch for the whole flush.
     */
    private fun isAutowatchDisabled() = ruleEngine.isIgnoreThread() || isIgnoreThread()

    private fun isIgnoreThread() = ignoreThreads.get() === IGNORE_FLAG

    /**
     * Stays set for this thread until removeIgnoreThread is called on the same thread.
     */
    fun addIgnoreThread() {
        ignoreThreads.set(IGNORE_FLAG)
    }

    fun removeIgnoreThread() {
        ignoreThreads.remove()
    }

}
