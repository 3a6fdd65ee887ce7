/*
 * Supplies the values of a read-only prefix tree keyed by issue number. For a number it yields
 * every issue that is neither a draft nor deleted and has exactly that number in its project,
 * across all projects, ordered by project short name. Descendant lookups return the same exact
 * matches instead of longer numbers. Each issue is wrapped so that matching starts at its first
 * digit, after the project name and dash.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.keyword.predefinedFieldIssue
import jetbrains.charisma.persistent.permissions
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IPredicate
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy

class IssueNumberPrefixIterable : LongPrefixIterable<IFieldValue<*>>() {

    /**
     * Predicates are checked against this matcher, which is built with no entity id.
     */
    private val projectMatcher: IFieldValue<*> = EntityIdProjectMatcher(null, predefinedFieldIssue)

    override fun getValues(number: Long): Sequence<IFieldValue<*>> {
        // Zero and negative numbers match nothing.
        return if (number > 0) {
            toFieldValue(XdIssue.query(XdIssue::numberInProject eq number))
        } else emptySequence()
    }

    override fun getDescendantValues(number: Long): Sequence<IFieldValue<*>> {
        return getValues(number)
    }

    override fun matches(predicate: IPredicate?): Boolean {
        return predicate === null || predicate.matches(projectMatcher)
    }

    private fun toFieldValue(issues: XdQuery<XdIssue>): Sequence<IFieldValue<*>> {
        // Drafts and deleted issues are removed first, and the rest are sorted ascending by
        // project short name.
        return permissions.excludeDraftsAndDeleted(issues)
                .sortedBy(XdIssue::project, XdProject::shortName, true)
                .asSequence()
                .map { IssueSuggestableFieldValue(it) }
    }

    class IssueSuggestableFieldValue(issue: XdIssue) : BaseIssueIdFieldValue(issue) {
        override val matchingStart: Int
            get() {
                val shortName = fieldValue?.project?.shortName
                val projectLength = shortName?.length ?: 0
                // For "ABC-12" a short name of length 3 gives 4, the index of "1", and a missing
                // project gives 1.
                return projectLength + 1 // the first digit position
            }

        override fun isAccessible(context: IContext, user: XdUser) = true
        override fun isPrimary() = false
    }

}
