/*
 * Declares the Spring component categoryTreeKey, an identity key for a prefix collection of field
 * nodes; it adds no members of its own.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component("categoryTreeKey")
class CategoryTreeKey : IdentityPrefixCollectionKey<BaseFieldNode<*>>
