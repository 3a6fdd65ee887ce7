/*
 * Serves VisibilityGroups as a JSON POST endpoint. It copies the five request fields from the
 * posted entity onto a fresh instance, whose getters then compute the groups and users returned.
 */
package jetbrains.charisma.persistent.security

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces

import jetbrains.gap.resource.Resource
import jetbrains.gap.resource.apply

import org.springframework.stereotype.Component

@Component
@Path("visibilityGroups")
@Produces("application/json")
class VisibilityGroupsResource: Resource<UserGroup> {
    @POST
    fun getGroups(entity: VisibilityGroups): VisibilityGroups = VisibilityGroups().apply {
        apply(entity, VisibilityGroups::issues)
        apply(entity, VisibilityGroups::projects)
        apply(entity, VisibilityGroups::skip)
        apply(entity, VisibilityGroups::top)
        apply(entity, VisibilityGroups::prefix)
    }
}
