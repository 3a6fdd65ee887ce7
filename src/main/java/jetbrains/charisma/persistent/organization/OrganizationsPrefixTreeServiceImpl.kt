package jetbrains.charisma.persistent.organization

import jetbrains.youtrack.api.search.OrganizationsPrefixTreeService
import jetbrains.youtrack.parser.impl.PrefixTreesImpl
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The organizations tree stands among the prefix trees only while there are organizations. While it is away the
 * installer's listener puts nothing in it, so when the first organization comes the tree is put back and filled from
 * the store, each organization once.
 */
@Component("organizationsPrefixTreeService")
class OrganizationsPrefixTreeServiceImpl : OrganizationsPrefixTreeService {
    @Autowired
    lateinit var prefixTrees: PrefixTreesImpl

    @Autowired
    lateinit var organizationPrefixTreeCreator: OrganizationPrefixTreeCreator

    @Autowired
    lateinit var organizationInstaller: OrganizationInstaller

    override fun enableOrganizations() {
        if (!prefixTrees.hasTree(organizationTreeKey)) {
            organizationPrefixTreeCreator.addPrefixTreeTo(prefixTrees)
            organizationInstaller.install()
        }
    }

    override fun disableOrganizations() = prefixTrees.removeTree(organizationTreeKey)
}
