/*
 * Serves the admin/jobs collection of user jobs: listing filters by an optional entity and
 * repeated state parameters and sorts newest first, while creation adds a permission check and
 * calls the job's onCreate.
 */
package jetbrains.charisma.executor

import javax.ws.rs.ForbiddenException
import javax.ws.rs.Path
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.main.isNotEmpty
import jetbrains.exodus.query.NodeBase
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.gap.resource.get
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.api.executor.XdUserJobState
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.toKt
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.XdEntity
import kotlinx.dnq.session
import kotlinx.dnq.toXd
import kotlinx.dnq.query.None
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import org.springframework.stereotype.Component

@Component
@Path("admin/jobs")
open class UserJobsResource : XodusRootEntitySequenceResource(gapStoreProvider, XdUserJob, defaultSecurityFilter) {
    @field:Context
    private lateinit var args: UriInfo

    override fun getAll(): Sequence<DatabaseEntity> {
        // The entity parameter is an entity id, resolved in the current transientEntityStore
        // session and turned into its XdEntity.
        val entity: XdEntity? = args["entity"]?.let { entityId ->
            val session = transientEntityStore.session
            session.getEntity(session.toEntityId(entityId)).toXd<XdEntity>()
        }

        // Each state parameter is matched by name and unknown names are dropped, so if none match,
        // the list is empty and no state filter applies.
        val states: List<XdUserJobState>? = args.queryParameters["state"]?.mapNotNull { name ->
            XdUserJobState.all().query(XdUserJobState::name eq name).firstOrNull()
        }

        var result = XdUserJob.all()
        entity?.let {
            // Given an entity, the base set shrinks to that entity's pending or in-progress jobs,
            // so asking for any other state then yields nothing.
            result = userJobTypeMapping.getUnfinishedJobsForEntity(it)
        }
        if (states?.isNotEmpty() == true) {
            // Builds None or state==s1 or state==s2, so state=PENDING&state=IN_PROGRESS keeps jobs
            // in either state.
            val node = states.fold(None as NodeBase) { previous, state ->
                previous.or(XdUserJob::state eq state)
            }
            result = result.query(node)
        }

        return result.sortedBy(XdUserJob::created, asc = false).asSequence().map { it.toKt() }
    }

    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        val result = super.doCreate(entity) as UserJob

        // The job built by super.doCreate is checked here; a refusal throws, so onCreate runs only
        // for permitted jobs.
        if (!result.isOperationPermitted()) {
            throw ForbiddenException("You are not allowed to perform this operation.")
        }

        result.xdEntity.onCreate()

        return result
    }

    override fun assertUpdateAccess() {
        //method should be empty because of there are not restrictions for updating
    }
}
