/*
 * Switches organization support in the prefix tree service on and off according to whether
 * organizations exist. Each added organization enables it, and a removal disables it once no
 * organization is left.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.search.OrganizationsPrefixTreeService
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.isEmpty
import org.springframework.stereotype.Component

@Component
open class OrganizationsListener : SelfRegisteredXdListener<XdOrganization>() {

    /**
     * The service is looked up on each access by a bean name built from its simple class name with
     * the first letter lowercased, so OrganizationsPrefixTreeService becomes
     * organizationsPrefixTreeService.
     */
    private val organizationsPrefixTreeService: OrganizationsPrefixTreeService
        get() = ServiceLocator.getBean(OrganizationsPrefixTreeService::class.java.simpleName.let { it.take(1).lowercase() + it.drop(1) }) as OrganizationsPrefixTreeService

    override fun addedSync(added: XdOrganization) {
        organizationsPrefixTreeService.enableOrganizations()
    }

    override fun removedSync(removed: XdOrganization) {
        // This checks the whole organization set rather than the removed entity, so the service is
        // disabled only when the query finds none.
        if (XdOrganization.all().isEmpty) {
            organizationsPrefixTreeService.disableOrganizations()
        }
    }
}
