/*
 * Declares the Spring component userTreeKey, which every ProjectBasedUserTreeKey returns as its
 * lookup key.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component("userTreeKey")
class UserTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdUser>>
