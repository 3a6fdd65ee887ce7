/*
 * Declares an unnamed Spring component keying a prefix collection of issue tag field values; the
 * tagTreeKey property finds it by Spring's default bean name.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.persistent.XdIssueTag
import org.springframework.stereotype.Component

@Component
class TagTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdIssueTag>>
