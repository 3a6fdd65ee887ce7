/*
 * Spring component that adds the article-ID prefix tree to the parser's trees, using the injected
 * key with a ConcatVariableSuffix and MINOR locations on both sides.
 */
package jetbrains.charisma.keyword.article

import jetbrains.charisma.keyword.issue.ConcatVariableSuffix
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.TreeKeyLocation

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ArticleIdPrefixTreeCreator : IPrefixTreeCreator {
    override val ordinal: Int
        get() = 85

    /**
     * Must be injected before addPrefixTreeTo runs; reading it uninitialized throws
     * UninitializedPropertyAccessException.
     */
    @Autowired
    lateinit var articleIdTreeKey: ArticleIdTreeKey

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(articleIdTreeKey, ConcatVariableSuffix(), TreeKeyLocation.MINOR, TreeKeyLocation.MINOR, null)
    }
}
