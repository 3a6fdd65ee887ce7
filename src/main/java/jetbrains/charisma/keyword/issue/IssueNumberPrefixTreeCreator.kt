/*
 * Registers, at ordinal 90, a read-only prefix tree that maps issue numbers to
 * IssueNumberPrefixIterable values under the injected IssueNumberTreeKey.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.TreeKeyLocation
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class IssueNumberPrefixTreeCreator : IPrefixTreeCreator {
    override val ordinal: Int
        get() = 90

    @Autowired
    lateinit var issueNumberTreeKey: IssueNumberTreeKey

    /**
     * Relies on issueNumberTreeKey having been injected and creates a new iterable on each call,
     * with both locations set to MINOR.
     */
    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putReadOnlyTree(
            issueNumberTreeKey,
            IssueNumberPrefixIterable(),
            TreeKeyLocation.MINOR,
            TreeKeyLocation.MINOR,
            null
        )
    }
}
