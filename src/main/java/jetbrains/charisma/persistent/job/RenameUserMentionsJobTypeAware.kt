/*
 * Finds the rename-user-mentions jobs tied to a given entity, and is registered as a Spring
 * component that implements UserJobTypeAware.
 */
package jetbrains.charisma.persistent.job

import jetbrains.charisma.executor.UserJobTypeAware
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.job.XdRenameUserMentionsUserJob

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class RenameUserMentionsJobTypeAware : UserJobTypeAware {
    override fun getJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> {
        // Any entity that is not a user gets an empty job query, so callers can pass entities of
        // every kind.
        if (entity !is XdUser) return emptyQuery(XdUserJob)
        return (XdRenameUserMentionsUserJob query (XdRenameUserMentionsUserJob::user eq entity))
    }
}
