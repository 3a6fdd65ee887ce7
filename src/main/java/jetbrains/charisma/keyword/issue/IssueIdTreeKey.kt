/*
 * Spring bean named issueIdTreeKey that only serves as a typed key for a prefix tree of issue
 * field values and adds no members of its own.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterable
import org.springframework.stereotype.Component

@Component("issueIdTreeKey")
class IssueIdTreeKey : PrefixCollectionKey<PrefixIterable<IFieldValue<XdIssue>>, IFieldValue<XdIssue>>
