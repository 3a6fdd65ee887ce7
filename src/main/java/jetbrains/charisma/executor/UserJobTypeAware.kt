/*
 * Implemented by job types to query the user jobs linked to an entity.
 */
package jetbrains.charisma.executor

import jetbrains.youtrack.api.executor.XdUserJob
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery

interface UserJobTypeAware {
    fun getJobsForEntity(entity: XdEntity): XdQuery<XdUserJob>
}
