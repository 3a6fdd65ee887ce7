/*
 * Resource view of a persisted user job, exposing its author, creation time, name, uuid, state and
 * status, with access and update rules. Subclasses supply the operation permission check.
 */
package jetbrains.charisma.executor

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_enum
import jetbrains.youtrack.gaprest.db.util.applyLink
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.isEmpty

abstract class UserJob : DatabaseEntity() {
    override val xdEntity by entityDelegate<XdUserJob>()

    var author by directed<User>()

    var created by long()

    var name: String? by string()

    var uuid: String? by string()

    var state by directed_enum<UserJobState>()

    var status: String? by string()

    /**
     * Readable by users with ADMIN_READ_APP or by the job's own author.
     */
    override fun isAccessible(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)
                || loggedInUser == xdEntity.author
    }

    /**
     * Only ADMIN_UPDATE_APP allows updates; being the author is not enough.
     */
    override fun canUpdate(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
    }

    abstract fun isOperationPermitted(): Boolean

    /**
     * Only name and state are copied from the incoming entity; other fields keep their values.
     */
    override fun updateFrom(that: Entity) {
        apply(that, UserJob::name)

        applyLink(that, UserJob::state)
    }

    /**
     * True when no other unfinished job exists for the entity, leaving this job itself out of the
     * check.
     */
    protected fun hasNoOtherJobsForEntity(entity: XdEntity): Boolean {
        return (userJobTypeMapping.getUnfinishedJobsForEntity(entity).exclude(xdEntity)).isEmpty
    }
}
