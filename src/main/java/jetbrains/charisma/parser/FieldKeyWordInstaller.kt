/*
 * Base for installers that put fields into a prefix tree of field nodes under the given tree key
 * while also listening to entity events for E. Each field is entered under a single key: its first
 * alias paired with 0.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import kotlinx.dnq.XdEntity
import kotlinx.dnq.listener.XdEntityListener

abstract class FieldKeyWordInstaller<F : IField, E : XdEntity>(treeKey: IdentityPrefixCollectionKey<BaseFieldNode<*>>) : PrefixTreeInstaller<F, BaseFieldNode<*>>(treeKey), XdEntityListener<E> {
    /**
     * Always yields one pair. A field with no aliases makes first() throw NoSuchElementException.
     */
    override fun getKey(entity: F): Iterable<Pair<String, Int>> {
        return listOf(entity.aliases.first().alias to 0)
    }
}
