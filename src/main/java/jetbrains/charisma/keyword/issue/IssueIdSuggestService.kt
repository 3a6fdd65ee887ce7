/*
 * Turns a typed issue-id fragment into a query of candidate issues, ordered with the most recently
 * updated first. getIssuesByIdSearch takes all issues, or one project's issues, when the input is
 * empty, and otherwise hands the input to the prefix parser. The parser splits the input on "-"
 * and reads the parts as a project short name, a number-in-project prefix, or both.
 * getIssuesByNumberPrefix widens a number into ranges of longer numbers, and issuesOfProjects
 * turns a set of projects into a union of their issues. No permission filtering happens in this
 * object.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ge
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.le
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryOf
import kotlinx.dnq.query.size
import kotlinx.dnq.query.sortedBy
import kotlinx.dnq.query.startsWith
import kotlinx.dnq.query.union

object IssueIdSuggestService {

    fun getIssuesByIdSearch(prefix: String?, p : XdProject?) : XdQuery<XdIssue> {
        val issuesById : XdQuery<XdIssue> =
                if (prefix.isNullOrEmpty()) {
                    // When no prefix is given, a non-null project limits the results to its
                    // issues, otherwise every issue is included.
                    p?.issues ?: XdIssue.all()
                } else getIssuesByPrefixUnsecuredUnsorted(prefix, p)

        // Passing false sorts descending by the updated time.
        return issuesById.sortedBy(XdIssue::updated, false)
    }

    private fun getIssuesByPrefixUnsecuredUnsorted(prefix: String?, preferableProject: XdProject?): XdQuery<XdIssue> {
        var result: XdQuery<XdIssue> = XdIssue.all()
        if (prefix == null) {
            return result
        }
        // Empty trailing parts are dropped, so "ABC-" gives ["ABC"] and "-" gives [], while a
        // leading empty part stays, so "-5" gives ["", "5"].
        val prefixes = prefix.split("-").dropLastWhile { it.isEmpty() }

        if (prefixes.isEmpty()) {
            return result
        }

        val firstPrefix = prefixes[0]

        if (prefixes.size == 1) {
            // A single part that is not a positive number is read as a project short name.
            val numericPrefix = parseNumberInProject(firstPrefix)
            if (numericPrefix <= 0) {
                // A trailing dash, as in "ABC-", marks the name as complete, so only an exact
                // match counts, while "AB" matches every project whose short name starts with AB.
                val projects = if (prefix.endsWith("-")) {
                    XdProject.query(XdProject::shortName eq firstPrefix)
                } else {
                    XdProject.query(XdProject::shortName startsWith firstPrefix)
                }

                result = issuesOfProjects(projects)
            } else {
                // A bare "12" matches issues numbered 12, 120 to 129 and so on in any project,
                // narrowed to the preferable project when one is given.
                result = getIssuesByNumberPrefix(numericPrefix)
                if (preferableProject != null) {
                    result = result.intersect(issuesOfProjects(XdProject.queryOf(preferableProject)))
                }
            }
            return result
        }

        // Parts after the second are ignored, so "ABC-12-x" is read like "ABC-12", and a second
        // part that is not a positive number returns all issues.
        val numberInProject = parseNumberInProject(prefixes[1])
        if (numberInProject <= 0) {
            return result
        }

        val projects = XdProject.query(XdProject::shortName eq firstPrefix)

        if (projects.isEmpty) {
            return result
        }

        return getIssuesByNumberPrefix(numberInProject).intersect(
                issuesOfProjects(projects))
    }

    /**
     * An empty project query yields an empty issue query.
     */
    private fun issuesOfProjects(projects: XdQuery<XdProject>): XdQuery<XdIssue> {
        var accumulator: XdQuery<XdIssue> = XdIssue.emptyQuery()

        for (element in projects.asIterable()) {
            accumulator = accumulator.union(element.issues)
        }

        return accumulator
    }

    private fun getIssuesByNumberPrefix(prefix: Long): XdQuery<XdIssue> {
        var n = prefix
        var result = XdIssue.query(XdIssue::numberInProject eq n)

        // The loop stops once n exceeds the total issue count across all projects.
        val issueCount = XdIssue.all().size()

        // With prefix 12 and 500 issues in total, the loop adds 120 to 129 and then stops at n =
        // 1200.
        var add: Long = 1
        while (true) {
            n *= 10
            add *= 10

            // The bound is the issue count across all projects, not the highest number used inside
            // one project.
            if (n > issueCount) return result

            // numbers from n up to the next prefix, exclusive
            val base = XdIssue::numberInProject ge n
            result = result.union(XdIssue.query(base and (XdIssue::numberInProject le n + add - 1)))
        }
    }

    /**
     * Any parse failure, such as an empty string, letters or overflow, gives -1, which callers
     * treat as not a number.
     */
    private fun parseNumberInProject(numStr: String): Long {
        return try {
            numStr.toLong()
        } catch (e: Exception) {
            -1
        }
    }

}
