/*
 * Registers a saved query prefix tree with the parser's prefix trees. The tree is keyed by the
 * injected SavedQueryTreeKey, built by createValidityAwareTree, and uses MINOR key locations.
 */
package jetbrains.charisma.watchfolder

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.TreeKeyLocation

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class SavedQueryPrefixTreeCreator : IPrefixTreeCreator {
    override val ordinal: Int = 70

    /**
     * Field-injected by Spring; reading it before wiring throws
     * UninitializedPropertyAccessException.
     */
    @Autowired lateinit var savedQueryTreeKey: SavedQueryTreeKey

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(savedQueryTreeKey, prefixIterableFactory.createValidityAwareTree(), TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
    }
}
