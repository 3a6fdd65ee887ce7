/*
 * Spring component that maps an issue to its project-change jobs, so callers can find the jobs
 * recorded against that issue.
 */
package jetbrains.charisma.persistent.job

import jetbrains.charisma.executor.UserJobTypeAware
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.job.XdIssueProjectChangeUserJob
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class IssueProjectChangeJobTypeAware : UserJobTypeAware {
    override fun getJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> {
        // Non-issue entities get an empty XdUserJob query, never null; for an issue, the query
        // matches jobs whose issue link equals it.
        return if (entity is XdIssue) {
            XdIssueProjectChangeUserJob.query(XdIssueProjectChangeUserJob::issue eq entity)
        } else {
            emptyQuery(XdUserJob)
        }

    }
}
