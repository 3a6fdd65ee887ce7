/*
 * Exposes a user group as a REST resource backed by an XdUserGroup entity. A group named in a
 * request is resolved by its local id or, when only its Hub ring id is given, through the Hub
 * resolver, whose result is wrapped as a new UserGroup. findSecured adds an access check after
 * that resolution, and update and updateNotNull resolve the same way. The user count, team project
 * and member list are hidden unless readAccess allows READ on the underlying entity.
 */
package jetbrains.charisma.persistent.security

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.misc.fileUrl
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.ring.HubUuidResolver
import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.CustomFindableDatabaseEntity
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.persistent.getIcon
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.firstOrNull

@RestPublic
open class UserGroup : DatabaseEntity(), CustomFindableDatabaseEntity<UserGroup> {

    override val xdEntity: XdUserGroup by entityDelegate()

    companion object {
        // The second argument is ignored, so the check depends only on the group entity.
        val readAccess: (UserGroup, Any?) -> Boolean = { self, _ -> self.xdEntity.isAccessible(Operation.READ) }

        // A group given only by its Hub id is resolved through Hub, otherwise by its own id
        fun find(that: UserGroup): UserGroup {
            return if (!that.provides(UserGroup::id) && that.provides(UserGroup::ringId)) fromRing(that)
            else that.find()
        }

        // An inaccessible group is reported with the same kind of bad-request error, so the caller
        // gets no group back.
        fun findSecured(that: UserGroup): UserGroup {
            val result = find(that)
            if (!result.canAccess()) {
                throw LocalizedBadRequestException("Principals.cant_find_user_group")
            }
            return result
        }

        fun updateNotNull(that: UserGroup): UserGroup {
            return if (!that.provides(UserGroup::id) && that.provides(UserGroup::ringId)) fromRing(that)
            else that.find()
        }

        // Null input gives null; otherwise this resolves exactly like updateNotNull.
        fun update(that: UserGroup?): UserGroup? = that?.let { updateNotNull(it) }

        // Requires a non-null ringId, because the !! throws otherwise; an id Hub cannot resolve
        // raises a localized bad request carrying that id.
        fun fromRing(that: UserGroup): UserGroup {
            val resolver: HubUuidResolver = hubUuidResolver
            val group = resolver.resolveGroup(that.ringId!!)
                    ?: throw LocalizedBadRequestException("Principals.no_group_for_ring_id", that.ringId)
            return XodusDatabase.wrap(UserGroup::class.java, group.entity)
        }
    }

    var name: String? by string()

    /**
     * Read from the ring data store on each access rather than stored on the entity.
     */
    val ringId: String? by readOnlyDelegate {
        ringDataStore.getGroupRingId(xdEntity)
    }

    val usersCount: Long by readOnlyDelegate { xdEntity.userCount }.filter(readAccess)

    val icon: String? by readOnlyDelegate {
        getIcon(xdEntity)?.let { fileUrl(it) }
    }

    val allUsersGroup: Boolean by boolean()

    /**
     * When the group is the team of several projects, only the first one found is exposed.
     */
    val teamForProject: Project? by readOnlyDelegate {
        xdEntity.teamProjects.firstOrNull()?.let { XodusDatabase.wrap(Project::class.java, it.entity) }
    }.filter(readAccess)

    @RestInternal
    val users: Iterable<User> by readOnlyDelegate(IterableValueResourceFactory()) {
        xdEntity.aggregatedUsers.asSequence().map { XodusDatabase.wrap(User::class.java, it.entity) }.asIterable()
    }.filter(readAccess)

    /**
     * Always true, so access limits come from the readAccess filters and findSecured.
     */
    override fun isAccessible(): Boolean = true

    override fun customFind(): XdEntity? {
        return fromRing(this).xdEntity
    }

    /**
     * For example, a request holding only a ringId that resolves to a non-null value returns true,
     * while any request with an id returns false.
     */
    override fun providesCustomId(): Boolean {
        return !provides(UserGroup::id) && provides(UserGroup::ringId) && this.ringId != null
    }

}
