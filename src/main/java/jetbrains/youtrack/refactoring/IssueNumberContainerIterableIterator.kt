/*
 * Yields a project's non-draft issues and issue keys numbered at or above the iterable's starting
 * number as one stream of containers, merging the two database queries opened at construction.
 * findNext buffers one head from each query and stages whichever has the lower number in next
 * until next() consumes it, so repeated hasNext calls do not advance.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueKey
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.ge
import kotlinx.dnq.query.query

class IssueNumberContainerIterableIterator(iterable: IssueNumberContainerIterable) : Iterator<IssueNumberContainer> {

    private val issuesIter: Iterator<XdIssue>
    private val issueKeysIter: Iterator<XdIssueKey>

    private var nextIssue: XdIssue? = null
    private var nextIssueKey: XdIssueKey? = null
    private var next: IssueNumberContainer? = null

    init {
        // Issues with a draft owner are excluded; issue keys have no such filter.
        issuesIter = XdIssue.query(XdIssue::project eq iterable.project and
                (XdIssue::numberInProject ge iterable.fromNumber) and (XdIssue::draftOwner eq null)).asIterable().iterator()
        issueKeysIter = XdIssueKey.query(XdIssueKey::project eq iterable.project and
                (XdIssueKey::numberInProject ge iterable.fromNumber)).asIterable().iterator()
    }

    override fun hasNext(): Boolean {
        findNext()
        return next != null
    }

    // Merges issues and issue keys, picking the one with the lower number in project first
    private fun findNext() {
        if (next != null) {
            return
        }

        if (nextIssue == null && issuesIter.hasNext()) {
            nextIssue = issuesIter.next()
        }
        if (nextIssueKey == null && issueKeysIter.hasNext()) {
            nextIssueKey = issueKeysIter.next()
        }

        // An exhausted side counts as Long.MAX_VALUE so the other side always wins; when both are
        // exhausted next stays null.
        val numberA = nextIssue?.numberInProject ?: Long.MAX_VALUE
        val numberB = nextIssueKey?.numberInProject ?: Long.MAX_VALUE
        // On a tie the issue key wins: with issue 5 and key 5 buffered, the key is returned first
        // and issue 5 stays buffered for the next call.
        next = if (numberA < numberB) {
            val container = nextIssue?.let { IssueContainer(it) }
            nextIssue = null
            container
        } else {
            val container = nextIssueKey?.let { IssueKeyContainer(it) }
            nextIssueKey = null
            container
        }

        next?.let { RefactoringDefragmentIssueIds.logger.trace { "Next issue number container: $it" } }
    }

    override fun next(): IssueNumberContainer {
        findNext()
        // Throws only when both queries are exhausted and nothing is staged.
        val container = next ?: throw NoSuchElementException()
        next = null
        return container
    }

}
