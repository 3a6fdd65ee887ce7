/*
 * Spring component whose identity serves as the key for the project short-name prefix tree.
 */
package jetbrains.charisma.persistent.project

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey

import org.springframework.stereotype.Component

@Component
open class ProjectShortNameTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdProject>>
