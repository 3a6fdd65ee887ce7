/*
 * Registers the tag prefix tree under the injected TagTreeKey as a wildcard prefix collection,
 * with both tree locations set to MINOR.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.parser.TagTreeKey
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.TreeKeyLocation

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class TagPrefixTreeCreator : IPrefixTreeCreator {
    @Autowired
    lateinit var tagTreeKey: TagTreeKey

    /**
     * This fixed ordinal places this creator among the other IPrefixTreeCreator beans.
     */
    override val ordinal: Int
        get() = 60

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(
                tagTreeKey,
                prefixIterableFactory.createWildcardPrefixCollection(prefixIterableFactory.createPrefixTreeExtension()),
                TreeKeyLocation.MINOR, TreeKeyLocation.MINOR,
                null
        )
    }
}
