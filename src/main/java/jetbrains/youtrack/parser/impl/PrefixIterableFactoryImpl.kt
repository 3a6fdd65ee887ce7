/*
 * Makes every kind of tree as a PrefixTree; the extension tree and the validity-aware tree are the
 * same validity-aware kind, and the wildcard collection wraps an existing tree.
 */
package jetbrains.youtrack.parser.impl

import jetbrains.youtrack.parser.api.IdentityPrefixCollection
import jetbrains.youtrack.parser.api.PrefixIterableFactory
import org.springframework.stereotype.Component

@Component("prefixIterableFactory")
class PrefixIterableFactoryImpl : PrefixIterableFactory {
    override fun createPrefixTree(): IdentityPrefixCollection<*> = PrefixTree<Any?>(false)

    override fun createPrefixTreeExtension(): IdentityPrefixCollection<*> = PrefixTree<Any?>(true)

    override fun createValidityAwareTree(): IdentityPrefixCollection<*> = PrefixTree<Any?>(true)

    /**
     * A tree of any class other than PrefixTree makes this cast throw ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createWildcardPrefixCollection(tree: IdentityPrefixCollection<*>): IdentityPrefixCollection<*> =
            WildcardPrefixCollection(tree as PrefixTree<Any?>)
}
