/*
 * Resolves issue numbers typed after a project's id prefix into issue field values of that
 * project. Each lookup first checks through EntityIdProjectMatcher that the project has not been
 * removed, and predicates are tested against that same matcher.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.keyword.predefinedFieldIssue
import jetbrains.charisma.persistent.permissions
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.persistent.isAccessible

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.toXd

class IssueIdFieldValue(private val key: String, internal val project: XdProject) :
        LongPrefixIterable<IFieldValue<XdIssue>>() {
    private val projectMatcher = EntityIdProjectMatcher(project, predefinedFieldIssue)

    override fun getValues(number: Long): Sequence<IFieldValue<XdIssue>> {
        if (!projectMatcher.isValid) return emptySequence()

        // With key "X-" and number 7 this builds "X-7". The cache is asked by that full id first,
        // then by project and number if that finds nothing.
        val id = "$key$number"
        val idCache = issueIdCache
        var entity: Entity? = idCache.fromId(id)
        if (entity == null) {
            entity = idCache.fromProjectAndId(number, project, id)
        }
        val result = entity?.toXd<XdIssue>()
        return result?.let { toFieldValue(sequenceOf(it)) } ?: emptySequence()
    }

    override fun getDescendantValues(number: Long): Sequence<IFieldValue<XdIssue>> {
        if (!projectMatcher.isValid) {
            return emptySequence()
        }

        // A positive number goes to getIssuesByNumberPrefix, while zero or less takes all project
        // issues sorted by numberInProject. Both results are filtered by
        // permissions.excludeDraftsAndDeleted.
        val issues = if (number > 0) getIssuesByNumberPrefix(project, number) else project.issues.sortedBy(XdIssue::numberInProject)
        return toFieldValue(permissions.excludeDraftsAndDeleted(issues).asSequence())
    }

    override fun matches(predicate: IPredicate?): Boolean {
        // A null predicate matches everything.
        return predicate == null || predicate.matches(projectMatcher)
    }

    private fun toFieldValue(issues: Sequence<XdIssue>): Sequence<IFieldValue<XdIssue>> = issues.map { IssueIdFieldValueImpl(it) }

    class IssueIdFieldValueImpl(issue: XdIssue) : BaseIssueIdFieldValue(issue) {
        /**
         * Requires READ permission on the issue for the user; with no issue, the value is
         * accessible.
         */
        override fun isAccessible(context: IContext, user: XdUser): Boolean {
            return fieldValue?.let {
                return it.isAccessible(Operation.READ, user)
            } ?: true
        }
    }
}
