/*
 * Declares the key type for the organization prefix tree; Spring registers it as the bean named
 * organizationTreeKey.
 */
package jetbrains.charisma.persistent.organization

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component("organizationTreeKey")
open class OrganizationTreeKey: IdentityPrefixCollectionKey<BaseFieldValue<XdOrganization>>
