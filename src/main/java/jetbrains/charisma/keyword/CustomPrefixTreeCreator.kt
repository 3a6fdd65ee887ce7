package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.CustomTreeKey
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.TreeKeyLocation
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The tree of the values of the "custom" field (HasAttachmentInstaller fills it); its values name their field
 * themselves, so they are found on their own too.
 */
@Component
class CustomPrefixTreeCreator : IPrefixTreeCreator {
    @Autowired
    lateinit var customTreeKey: CustomTreeKey

    override val ordinal: Int
        get() = 15

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(customTreeKey, prefixIterableFactory.createPrefixTree(), TreeKeyLocation.PRIMARY, TreeKeyLocation.PRIMARY, null)
    }
}
