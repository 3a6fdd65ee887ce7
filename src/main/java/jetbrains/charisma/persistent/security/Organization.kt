/*
 * Exposes an organization as a REST resource backed by an XdOrganization, with most fields stored
 * directly and ringId and iconUrl computed on read. Reading is allowed only when the logged-in
 * user has READ access to the entity, and updates are always refused. When a request carries a
 * ringId but no id, the entity is found through the hub resolver and wrapped back into this
 * resource type.
 */
package jetbrains.charisma.persistent.security

import java.net.URL
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.metadata.ReadOnlyCollectionSubResourceFactory
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.metadata.string_required
import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.bidir_many
import jetbrains.youtrack.gaprest.db.util.CustomFindableDatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

open class Organization : DatabaseEntity(), Secured, CustomFindableDatabaseEntity<Organization> {

    override val xdEntity: XdOrganization by entityDelegate()

    var key by string_required()

    var name by string_required()

    var description by string()

    /**
     * Computed on each read from the ring data store rather than stored on the entity.
     */
    open val ringId by readOnlyDelegate { ringDataStore.getOrganizationRingId(xdEntity) }

    var created by long()

    val iconUrl by readOnlyDelegate {
        // With an embedded hub only the URL's path is returned, so scheme, host and port are
        // dropped; otherwise the stored value is returned unchanged.
        if (ringConfig.hasEmbeddedHub) URL(xdEntity.iconUrl).path else xdEntity.iconUrl
    }

    var projects by bidir_many(Project::class.java, Project::organization)
        .resource(ReadOnlyCollectionSubResourceFactory())

    /**
     * Counts the linked projects on each read; marked internal to the REST layer.
     */
    @RestInternal
    open val projectsCount
        get() = projects.size

    override fun isAccessible() = xdEntity.isAccessible(Operation.READ, loggedInUser)

    override fun canUpdate() = false

    /**
     * Organization is looked up by ringId and not by id.
     */
    override fun providesCustomId(): Boolean  = !provides(Organization::id) && provides(Organization::ringId)
            && ringId != null

    /**
     * Used when providesCustomId is true, so ringId is known to be non-null.
     */
    override fun customFind(): XdOrganization? = fromRing(this).xdEntity

    companion object {
        fun fromRing(that: Organization): Organization {
            // An unknown ringId raises a localized bad-request error that carries the ringId, not
            // a null result.
            val organization = hubUuidResolver.resolveOrganization(that.ringId!!)
                    ?: throw LocalizedBadRequestException("Principals.no_organization_for_ring_id", that.ringId)
            return XodusDatabase.wrap<Organization, XdOrganization>(Organization::class.java, organization.entity) as Organization
        }
    }
}
