/*
 * Finds the rename-project-mentions jobs tied to a given entity, and is registered as a Spring
 * component that implements UserJobTypeAware.
 */
package jetbrains.charisma.persistent.job

import jetbrains.charisma.executor.UserJobTypeAware
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.job.XdRenameProjectMentionsUserJob

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class RenameProjectMentionsJobTypeAware : UserJobTypeAware {
    override fun getJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> {
        // Any entity that is not a project, such as a user, gets an empty job query rather than
        // null or an error.
        if (entity !is XdProject) return emptyQuery(XdUserJob)
        return (XdRenameProjectMentionsUserJob query (XdRenameProjectMentionsUserJob::project eq entity))
    }
}
