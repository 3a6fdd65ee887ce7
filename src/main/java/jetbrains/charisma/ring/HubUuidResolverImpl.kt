// Stands in for the sign-in service's id resolver: no sign-in service is connected and users, groups and organizations keep no hub ids, so none resolve.
package jetbrains.charisma.ring

import jetbrains.youtrack.api.ring.HubUuidResolver
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import org.springframework.stereotype.Component

@Component("hubUuidResolver")
class HubUuidResolverImpl : HubUuidResolver {
    override fun resolveUser(id: String): XdUser? = null

    override fun resolveGroup(id: String): XdUserGroup? = null

    override fun resolveOrganization(id: String): XdOrganization? = null

    override fun resolveProjectByResourceUuid(uuid: String): XdProject? = null
}
