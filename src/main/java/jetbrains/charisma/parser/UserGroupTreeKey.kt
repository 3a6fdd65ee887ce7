/*
 * Declares an unnamed Spring component keying a prefix collection of user group field values,
 * found by the userGroupTreeKey property under Spring's default bean name.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component
class UserGroupTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdUserGroup>>
