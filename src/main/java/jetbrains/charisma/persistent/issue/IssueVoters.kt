/*
 * Exposes an issue's votes over REST: whether a vote is set (which can also be changed), the users
 * who voted for the issue, and the votes given to the other issues of its duplicate cluster. Both
 * voter lists come back empty when issueSecurity refuses to show voters. An update copies only the
 * vote flag from the incoming entity.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.security.issueSecurity
import jetbrains.youtrack.service.issueDuplicateService
import kotlinx.dnq.query.asIterable
import kotlin.reflect.KProperty

/**
 * The voters of an issue and of its duplicates; [hasVote] votes or unvotes for the current user.
 */
@RestPublic
@SecondarySerializer
open class IssueVoters : DatabaseEntity() {
    override val xdEntity: XdIssue by entityDelegate()

    var hasVote: Boolean by delegate {
        object : PropertyDelegate<IssueVoters, Boolean>() {
            override fun getValue(thisRef: IssueVoters, property: KProperty<*>): Boolean = thisRef.xdEntity.hasVote()

            /**
             * Setting true adds a vote and false removes one. Reading asks the issue again each
             * time, so the value is not held in this object.
             */
            override fun setValue(thisRef: IssueVoters, property: KProperty<*>, value: Boolean) =
                if (value) thisRef.xdEntity.addVote() else thisRef.xdEntity.removeVote()
        }
    }

    /** The users who voted for this issue itself. */
    open val original: List<User> by readOnlyDelegate {
        if (issueSecurity.canViewVoters(xdEntity)) xdEntity.voters.asIterable().map { XodusDatabase.wrap(User::class.java, it.entity) } else emptyList()
    }

    /** The votes given to the other issues of its duplicate cluster. */
    open val duplicate: List<DuplicateVote> by readOnlyDelegate {
        // This is empty unless voters may be seen and the issue is the root of its duplicate
        // cluster. The root is filtered out of its own cluster, so its voters appear only in
        // original. For example, root A with duplicates B (voters u1, u2) and C (voter u3) gives
        // three entries: two pointing at B and one at C.
        if (!issueSecurity.canViewVoters(xdEntity) || !issueDuplicateService.isDuplicateRoot(xdEntity)) emptyList()
        else issueDuplicateService.getDuplicateCluster(xdEntity).asIterable().filter { it != xdEntity }.flatMap { duplicate ->
            val issue = Issue.wrap(duplicate.entity)
            duplicate.voters.asIterable().map { DuplicateVote(XodusDatabase.wrap(User::class.java, it.entity), issue) }
        }
    }

    /**
     * This always answers true. Whether voters may be seen is checked inside original and
     * duplicate instead.
     */
    override fun isAccessible(): Boolean = true

    override fun updateFrom(that: Entity) {
        // Only hasVote is taken from the request entity; both voter lists are read-only.
        apply(that, IssueVoters::hasVote)
    }
}
