/*
 * Default saved search for issues assigned to the current user, built from an injected
 * assignee-keyword provider.
 */
package jetbrains.charisma.watchfolder

import java.util.Locale

import jetbrains.charisma.plugin.IssueAssigneeProvider

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("assignedToMe")
class AssignedToMeProvider : DefaultSavedQueryProvider {
    @Autowired
    private lateinit var issueAssigneeProvider: IssueAssigneeProvider

    override val id = "assignedToMe"
    override val nameL10n = "youtrack.savedsearch.assigned_to_me.name"
    /**
     * Both parts use the same locale, giving "<keyword>: <me word>"; the injected field must be
     * set before this runs.
     */
    override fun getQuery(locale: Locale) = "${issueAssigneeProvider.getSearchKeyWord(locale)}: ${getMe(locale)}"
}
