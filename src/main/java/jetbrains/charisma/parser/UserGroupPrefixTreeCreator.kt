package jetbrains.charisma.parser

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.TreeKeyLocation
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The tree of groups that UserGroupInstaller fills; groups name no field by themselves, so they are looked up after a
 * field name only ("visible to", the user fields).
 */
@Component
class UserGroupPrefixTreeCreator : IPrefixTreeCreator {
    @Autowired
    lateinit var userGroupTreeKey: UserGroupTreeKey

    override val ordinal: Int = 30

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(userGroupTreeKey, prefixIterableFactory.createPrefixTree(), TreeKeyLocation.NONE, TreeKeyLocation.MINOR, null)
    }
}
