/*
 * Declares the Spring component notInstalledUsersTreeKey, an identity key for a user field value
 * prefix collection, read through the property of the same name.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component("notInstalledUsersTreeKey")
class NotInstalledUsersTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdUser>>
