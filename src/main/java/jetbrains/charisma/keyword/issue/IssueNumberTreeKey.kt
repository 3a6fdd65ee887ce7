package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.parser.api.PrefixIterableKey
import org.springframework.stereotype.Component

/**
 * The read-only tree of bare issue numbers ("12" for issue 12 of any project).
 */
@Component("issueNumberTreeKey")
class IssueNumberTreeKey : PrefixIterableKey<IFieldValue<*>>
