/*
 * Gathers the user jobs linked to an entity by unioning the queries of every injected
 * UserJobTypeAware container, and can narrow them to pending or in-progress jobs.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.api.executor.XdUserJobState
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component(value = "userJobTypeMapping")
open class UserJobTypeMapping(
        @Autowired val containers: List<UserJobTypeAware>
) {
    fun getUnfinishedJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> {
        // Returns an empty query without asking any container when no job anywhere is pending or
        // in progress.
        if (XdUserJob.query((XdUserJob::state eq XdUserJobState.IN_PROGRESS).or(XdUserJob::state eq XdUserJobState.PENDING)).isEmpty) return XdUserJob.emptyQuery()
        return getJobsForEntity(entity).query(
            (XdUserJob::state eq XdUserJobState.IN_PROGRESS)
                    .or(XdUserJob::state eq XdUserJobState.PENDING)
        )
    }

    fun getJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> {
        // Starts from an empty query, so with no containers the result is empty.
        return containers.fold(XdUserJob.emptyQuery()) { result, container ->
            result.union(container.getJobsForEntity(entity))
        }
    }
}
