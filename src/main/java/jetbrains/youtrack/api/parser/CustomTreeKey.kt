package jetbrains.youtrack.api.parser

import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

/**
 * Key of the tree of custom field values.
 */
@Component("customPrefixTreeKey")
open class CustomTreeKey : IdentityPrefixCollectionKey<IFieldValue<*>>
