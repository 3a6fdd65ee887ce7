/*
 * Registers the empty prefix tree for document types, with ordinal 86 among the tree creators.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.TreeKeyLocation

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
open class DocumentTypePrefixTreeCreator : IPrefixTreeCreator {

    override val ordinal: Int
        get() = 86

    @Autowired
    lateinit var documentTypeTreeKey: DocumentTypeTreeKey

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        // The tree is created empty under documentTypeTreeKey, and DocumentTypeFieldValueInstaller
        // later puts words into it through the same key.
        trees.putTree(documentTypeTreeKey,
                prefixIterableFactory.createPrefixTree(),
                TreeKeyLocation.NONE,
                TreeKeyLocation.PRIMARY,
                null)
    }
}
