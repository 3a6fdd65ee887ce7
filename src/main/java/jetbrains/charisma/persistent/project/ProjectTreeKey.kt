package jetbrains.charisma.persistent.project

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

/**
 * Identity key of the prefix tree of project names; the bean name matches the lookup in projectTreeKey.
 */
@Component("projectTreeKey")
open class ProjectTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdProject>>
