/*
 * Spring-registered lookup that ties no clear-issue-links jobs to any entity: whatever entity it
 * is given, it returns an empty user-job query.
 */
package jetbrains.charisma.persistent.job

import jetbrains.charisma.executor.UserJobTypeAware
import jetbrains.youtrack.api.executor.XdUserJob
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import org.springframework.stereotype.Component

@Component
class ClearIssueLinksJobTypeAware : UserJobTypeAware {
    override fun getJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> {
        return emptyQuery(XdUserJob)
    }
}
