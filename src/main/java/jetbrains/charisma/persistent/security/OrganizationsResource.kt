/*
 * Serves organizations read-only under /admin/organizations, backed by the Xodus entity store
 * through the base sequence resource. Create, apply and delete all throw, and reads require the
 * logged-in user to hold READ_ORGANIZATION. A single element can be looked up by a regular entity
 * id or by a hub uuid, and a list can be sorted by organization name on request.
 */
package jetbrains.charisma.persistent.security

import javax.ws.rs.Path
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.toKt

import jetbrains.gap.resource.get
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.sortedBy

import org.springframework.stereotype.Component

@Path("/admin/organizations")
@Component
class OrganizationsResource : XodusRootEntitySequenceResource(gapStoreProvider, XdOrganization) {
    /**
     * Injected by JAX-RS; getAll reads its "sorting" value.
     */
    @Context
    private lateinit var args: UriInfo

    override fun doApply(entity: DatabaseEntity): DatabaseEntity {
        throw unsupported()
    }

    override fun doCreate(entity: DatabaseEntity): DatabaseEntity = throw unsupported()

    override fun doDelete(entity: DatabaseEntity): Unit = throw unsupported()

    /**
     * All three mutating overrides throw this, so every write attempt fails with the same message.
     */
    private fun unsupported(): Throwable = UnsupportedOperationException("Update organizations is allowed only in hub.")

    override fun assertAccess() {
        assertAccess(security.hasPermission(loggedInUser, Permission.READ_ORGANIZATION))
    }

    override fun getElementById(id: String): Any {
        // Ids of the form "<type>-<local>" are regular entity ids; anything else is treated as a hub uuid
        val tokens = id.split('-')
        // For example, "12-34" splits into two tokens and goes to the base lookup; an id with no
        // dash, or with several, goes to hub resolution instead.
        if (tokens.size == 2) {
            return super.getElementById(id)
        }

        hubUuidResolver.resolveOrganization(id)?.let {
            // The organization is returned only if the current user can access it; an unresolved
            // uuid and an inaccessible organization both end in the same elementNotFound.
            if (XodusDatabase.wrap(Organization::class.java, it.entity).canAccess()) {
                return getElementResource(it.toKt())
            }
        }

        throw elementNotFound(id)
    }

    override fun getAll(): Sequence<DatabaseEntity> {
        // Only the exact value "natural" sorts by name; a missing or different value keeps the
        // base ordering.
        if (args["sorting"] == "natural") {
            return XdOrganization.all().sortedBy(XdOrganization::name).asSequence().map { it.toKt() }
        }

        return super.getAll()
    }
}
