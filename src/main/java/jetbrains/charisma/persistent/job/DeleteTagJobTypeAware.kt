/*
 * Spring component that finds the delete-tag jobs pointing at a given entity, so callers can look
 * up the jobs tied to a tag.
 */
package jetbrains.charisma.persistent.job

import jetbrains.charisma.executor.UserJobTypeAware
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.job.XdDeleteTagUserJob
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class DeleteTagJobTypeAware : UserJobTypeAware {
    /**
     * Only XdIssueTag entities can have matching jobs; any other entity type yields an empty query
     * rather than null.
     */
    override fun getJobsForEntity(entity: XdEntity) =
            if (entity is XdIssueTag) XdDeleteTagUserJob.query(XdDeleteTagUserJob::tag eq entity)
            else emptyQuery(XdUserJob)
}
