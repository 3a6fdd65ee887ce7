package jetbrains.charisma.keyword

import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.TreeKeyLocation
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The tree of field names; PredefinedFieldsInstaller and LinkTypeFieldInstaller fill it. Its words name fields,
 * so they are never values of a query on their own.
 */
@Component
class CategoryPrefixTreeCreator : IPrefixTreeCreator {
    @Autowired
    lateinit var categoryTreeKey: CategoryTreeKey

    override val ordinal: Int
        get() = 10

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(categoryTreeKey, prefixIterableFactory.createPrefixTree(), TreeKeyLocation.NONE, TreeKeyLocation.PRIMARY, null)
    }
}
