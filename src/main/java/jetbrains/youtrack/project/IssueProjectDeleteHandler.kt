/*
 * Deletes every issue of a project and then every issue key tied to it, processing each query in
 * batches that log a progress message. Issues go first in batches of 250, and keys follow in
 * batches of 1000.
 */
package jetbrains.youtrack.project

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueKey
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.listeners.ProjectDeleteHandler
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class IssueProjectDeleteHandler : ProjectDeleteHandler {
    override fun handleDelete(project: XdProject) {
        // The name is read once up front so both progress messages can embed it.
        val projectName = project.name
        XdIssue.query(XdIssue::project eq project).processInBatchesReducingSequence(
                "%d issues deleted in project $projectName",
                250
        ) { issue ->
            issue.delete()
        }

        XdIssueKey.query(XdIssueKey::project eq project).processInBatchesReducingSequence(
                "%d issue keys deleted in project $projectName",
                1000
        ) { key ->
            key.delete()
        }
    }

    /**
     * Int.MAX_VALUE - 1 ranks this one step below the profile cleanup handler, which returns
     * Int.MAX_VALUE.
     */
    override val priority: Int
        get() = Int.MAX_VALUE - 1
}
