/*
 * Serves one watch folder as an element of a root entity sequence in the REST layer. Sub-resource
 * lookups are routed to the delegate-based getter. Update access needs only read access, and
 * doApply decides how much of the incoming entity may be written.
 */
package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam

import jetbrains.charisma.persistent.IssueFolder
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootEntitySequenceResource
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.youtrack.gaprest.db.DatabaseEntity

class WatchFolderResource(element: DatabaseEntity, parent: RootEntitySequenceResource<DatabaseEntity>)
    : RootSequenceElementResource<DatabaseEntity>(element, parent), DelegateBasedSubResourceGetter<DatabaseEntity> {

    /**
     * Only access is asserted here; whether the caller may change the folder is settled in
     * doApply.
     */
    override fun assertUpdateAccess() {
        assertCanAccess()
    }

    @Path("{path}")
    override fun getSubResource(@PathParam("path") path: String): Any {
        // Both supertypes supply this method, so the delegate-based implementation is picked
        // explicitly.
        return super<DelegateBasedSubResourceGetter>.getSubResource(path)
    }

    override fun doGetSubResource(path: String): Any {
        return super<DelegateBasedSubResourceGetter>.doGetSubResource(path)
    }

    override fun doApply(entity: DatabaseEntity): DatabaseEntity {
        // An element that is not an IssueFolder is reported as 404.
        val result = doGet() as? IssueFolder ?: throw NotFoundException()
        if (result.canUpdate()) {
            result.updateFrom(entity)
        } else {
            // Without full update rights, a limited update is tried. If it changes nothing, the
            // result is 403; otherwise the partly updated folder is returned.
            val wasUpdated = result.updateFromLimited(entity)
            if (!wasUpdated) {
                throw ForbiddenException("You are not allowed to update this entity.")
            }
        }
        return result as DatabaseEntity
    }
}
