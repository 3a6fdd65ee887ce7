package jetbrains.charisma.plugin

import java.util.Locale

/**
 * The field that holds who an issue is assigned to, as searches name it.
 */
interface IssueAssigneeProvider {
    /**
     * The keyword that searches by assignee in [locale], e.g. "Assignee" in "Assignee: me".
     */
    fun getSearchKeyWord(locale: Locale): String
}
