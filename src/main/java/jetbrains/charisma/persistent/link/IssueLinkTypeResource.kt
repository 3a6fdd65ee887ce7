/*
 * Serves the issueLinkTypes REST collection over all stored XdIssueLinkPrototype entities, with
 * the generic sequence resource doing listing and lookup. Updates are refused with
 * ForbiddenException unless the logged-in user holds ADMIN_UPDATE_APP, and deletion removes the
 * underlying stored link type.
 */
package jetbrains.charisma.persistent.link

import javax.ws.rs.ForbiddenException
import javax.ws.rs.Path
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component
@Path("issueLinkTypes")
@RestPublic
open class IssueLinkTypeResource : XodusRootEntitySequenceResource(gapStoreProvider, XdIssueLinkPrototype, defaultSecurityFilter) {
    override fun assertUpdateAccess() {
        if (!security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)) {
            throw ForbiddenException()
        }
    }

    /**
     * The wrapped entity is converted to its typed XdIssueLinkPrototype form and removed from the
     * store.
     */
    override fun doDelete(entity: DatabaseEntity) {
        entity.entity.toXd<XdIssueLinkPrototype>().remove()
    }
}
