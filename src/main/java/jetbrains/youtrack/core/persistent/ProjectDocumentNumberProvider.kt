/*
 * Numbers documents within a project; the issue implementation hands both calls to the project's
 * own counter.
 */
package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import org.springframework.stereotype.Component

/**
 * Hands out the numbers of documents within a project.
 */
interface ProjectDocumentNumberProvider {
    fun next(project: XdProject): Long

    fun setLastUsed(project: XdProject, number: Long)
}

@Component("issueNumberProvider")
class IssueNumberProvider : ProjectDocumentNumberProvider {
    override fun next(project: XdProject): Long = project.nextIssueNumber()

    override fun setLastUsed(project: XdProject, number: Long) {
        // The counter holds the next free number, so recording 12 as used makes it 13.
        project.setNextIssueNumber(number + 1)
    }
}
