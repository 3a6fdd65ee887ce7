/*
 * Registers the issue-id prefix tree, with ordinal 80, built on ConcatVariableSuffix.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.TreeKeyLocation

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class IssueIdPrefixTreeCreator : IPrefixTreeCreator {

    override val ordinal: Int
        get() = 80

    @Autowired
    lateinit var issueIdTreeKey: IssueIdTreeKey

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        // Unlike the document-type tree, both key locations here are MINOR; the trailing argument
        // is null, as in DocumentTypePrefixTreeCreator.
        trees.putTree(issueIdTreeKey,
                ConcatVariableSuffix(),
                TreeKeyLocation.MINOR,
                TreeKeyLocation.MINOR,
                null
        )
    }
}
