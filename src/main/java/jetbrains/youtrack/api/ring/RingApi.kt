package jetbrains.youtrack.api.ring

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * The ids and pictures the sign-in service keeps for this application's entities.
 */
interface RingDataStore {
    fun getProject(uuid: String): XdProject?

    fun getProjectRingId(project: XdProject): String?

    fun getProjectResourceId(project: XdProject): String?

    fun getProjectIconUrl(project: XdProject): String?

    fun getProjectDefaultIconUrl(project: XdProject): String?

    fun getOrganizationRingId(organization: XdOrganization): String?

    fun getGroupRingId(group: XdUserGroup): String?

    fun getUserRingId(user: XdUser): String?
}

val ringDataStore: RingDataStore
    get() = ServiceLocator.getBean("ringDataStore") as RingDataStore

/**
 * Finds the local entity for an id of the sign-in service.
 */
interface HubUuidResolver {
    fun resolveUser(id: String): XdUser?

    fun resolveGroup(id: String): XdUserGroup?

    fun resolveOrganization(id: String): XdOrganization?

    fun resolveProjectByResourceUuid(uuid: String): XdProject?

    class ResolvedUser(val user: XdUser, val tokeType: TokenType)

    enum class TokenType {
        ACCESS_TOKEN
    }
}

/**
 * The security that the sign-in service answers once it is connected.
 */
interface RingSecurity : Security {
    fun getInitComplete(): Boolean
}

/**
 * Project teams as the sign-in service keeps them.
 */
interface RingTeamApi {
    fun excludeTeamGroups(groups: Iterable<Entity>): Iterable<Entity>

    fun getProjectTeamAsQuery(project: Entity): Iterable<Entity>
}

interface RingTelemetry
