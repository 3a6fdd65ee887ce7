/*
 * Registers an empty organization tree in the parser's tree set. The tree is a wildcard prefix
 * collection over a validity-aware tree and is stored under the injected OrganizationTreeKey, the
 * same key that OrganizationInstaller fills.
 */
package jetbrains.charisma.persistent.organization

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.TreeKeyLocation
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class OrganizationPrefixTreeCreator : IPrefixTreeCreator {

    @Autowired
    lateinit var organizationTreeKey: OrganizationTreeKey

    override val ordinal: Int = 110

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        // Both tree key locations are MINOR, and the last argument is null.
        trees.putTree(organizationTreeKey, prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createValidityAwareTree()), TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
    }

}
