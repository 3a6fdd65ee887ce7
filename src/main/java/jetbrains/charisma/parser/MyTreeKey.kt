/*
 * Declares the Spring component myTreeKey, an identity key for a prefix collection of user field
 * values; it is fetched through the myTreeKey property.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component("myTreeKey")
class MyTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdUser>>
