package jetbrains.charisma.plugin

import java.util.Locale
import org.springframework.stereotype.Component

@Component("issueAssigneeProvider")
class IssueAssigneeProviderImpl : IssueAssigneeProvider {
    /**
     * Searches name the assignee by the field's own name, which is the same in every locale.
     */
    override fun getSearchKeyWord(locale: Locale): String = "Assignee"
}
