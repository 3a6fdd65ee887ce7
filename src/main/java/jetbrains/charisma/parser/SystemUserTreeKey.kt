/*
 * Declares the Spring component systemUserTreeKey, an identity key for a user field value prefix
 * collection, read through the generically typed systemUserTreeKey property.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component("systemUserTreeKey")
class SystemUserTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdUser>>
