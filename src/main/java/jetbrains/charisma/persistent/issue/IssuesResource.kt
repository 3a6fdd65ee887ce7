/*
 * Serves the REST "issues" collection. It lists issues narrowed by folder, project, saved query or
 * tag and by query flags, and resolves one issue by id, optionally only from a query's results,
 * installing that issue's security context. It creates issues either by reporting a draft owned by
 * the caller or from a posted entity that names a project. Deletion marks the entity deleted. The
 * per-request UriInfo `args` feeds every handler, and doCreate relies on the companion's `create`
 * for the non-draft path.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.exodus.database.TransientEntityStore
import jetbrains.charisma.context.setSecurityContext
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.main.getEntityById
import jetbrains.charisma.persistent.GapContext
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.asIssue
import jetbrains.charisma.persistent.reportedIssuesRootFilter
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.persistent.draft.DraftFlushException
import jetbrains.charisma.persistent.globalSettings.SystemSettings
import jetbrains.charisma.persistent.issueFolders.IssuesFoldersResource
import jetbrains.charisma.persistent.issueFolders.SavedQuery
import jetbrains.charisma.persistent.issueFolders.Tag
import jetbrains.charisma.plugin.issueSecurityContextProvider
import jetbrains.charisma.plugin.PluggableResource
import jetbrains.charisma.service.DraftService
import jetbrains.gap.resource.get
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.kt
import jetbrains.youtrack.gaprest.db.util.toKt
import jetbrains.youtrack.gaprest.exception.LocalizedFieldException
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.gaprest.exception.LocalizedNotFoundException
import jetbrains.youtrack.gaprest.exception.fieldRequiredError
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.persistent.IssueFolders
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.security.issueSecurity
import jetbrains.youtrack.persistent.watchfolder.findByLegacyId
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.toXd
import javax.ws.rs.ClientErrorException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.Path
import javax.ws.rs.core.Context
import javax.ws.rs.core.Response
import javax.ws.rs.core.UriInfo
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Path("issues")
@RestPublic
@Component
open class IssuesResource(filter: ((DatabaseEntity) -> Boolean)? = reportedIssuesRootFilter) : PluggableResource<Issue>(gapStoreProvider, XdIssue, filter) {

    companion object {
        const val ISSUE_ID_PARAMETER = "issueId"

        protected val default: (Project) -> XdIssue = { XdIssue.new(loggedInUser, it.xdEntity) }

        /**
         * The reporter comes from the posted issue only when it provides the reporter field and
         * that reference resolves; a provided but null or unresolvable reporter falls back to the
         * logged-in user.
         */
        fun create(issue: Issue, project: Project, constructor: (Project) -> XdIssue = default): Issue {
            val reporter = if (issue.provides(Issue::reporter)) {
                issue.reporter?.find()?.xdEntity ?: loggedInUser
            } else {
                loggedInUser
            }
            // Creating an issue for someone else requires UPDATE access to the project, not just
            // the right to create issues in it.
            if (reporter != loggedInUser && !project.xdEntity.isAccessible(Operation.UPDATE)) {
                throw ForbiddenException("Only project admin can create issue on behalf of another user")
            }
            if (issueSecurity.canCreateInProject(project.xdEntity)) {
                // the issue is constructed and flushed on behalf of the reporter
                val created = try {
                    // Construction and the later flush each run under the reporter as temporary
                    // principal, each undone in its own finally block; updateFrom between them
                    // runs under the caller's own principal.
                    principalManager.setTemporaryServerPrincipal(reporter)
                    constructor(project)
                } finally {
                    principalManager.unsetTemporaryServerPrincipal()
                }
                val result = created.entity.asIssue
                result.updateFrom(issue)
                try {
                    principalManager.setTemporaryServerPrincipal(reporter)
                    flush()
                    return result
                } finally {
                    principalManager.unsetTemporaryServerPrincipal()
                }
            }
            // Reached only when issueSecurity refuses creation in this project.
            throw forbidden(project)
        }

        /**
         * Does nothing when the id does not resolve or the issue is not readable, so only a
         * readable issue becomes the single container.
         */
        fun setContextSingleIssueSafe(store: TransientEntityStore, id: String) {
            Issue.issueFromIdOrNull(store, id)?.let {
                if (it.isAccessible(Operation.READ)) {
                    GapContext.value.singleContainer = it.entity
                }
            }
        }

        fun forbidden(project: Project): LocalizedForbiddenException {
            return LocalizedForbiddenException("IssuesResource.no_permission_to_create_issue_in_project", project.name)
        }
    }

    @Context
    private lateinit var args : UriInfo

    @Autowired
    lateinit var draftService : DraftService

    /**
     * The default page size is the system-wide maxExportItems setting.
     */
    override fun getDefaultTopValue() = xdApplicationMetaData.kt<SystemSettings>().maxExportItems

    /**
     * Fetched from the ServiceLocator on every access instead of being injected.
     */
    private val foldersResource: IssuesFoldersResource
        get() = ServiceLocator.getBean("issuesFoldersResource") as IssuesFoldersResource

    override fun getAll(): Sequence<DatabaseEntity> {

        // One or more "folder" parameters take precedence. Otherwise only the first present of
        // projectId, folderId, tagId is used, so projectId=A&tagId=B filters by A alone. An id
        // that does not resolve gives a null list, which means no folder restriction.
        val xdIssueFolders =
            args.queryParameters["folder"]?.map { folder -> foldersResource.getEntityById(folder).xdEntity } ?:
                (when {
                    args["projectId"] != null -> args["projectId"]?.let { IssueFolders.findReadableProject(it)?.kt<Project>() }
                    args["folderId"] != null -> args["folderId"]?.let { XdSavedQuery.findByLegacyId(it)?.toKt() as SavedQuery? }
                    args["tagId"] != null -> args["tagId"]?.let { XdIssueTag.findByLegacyId(it)?.toKt() as Tag? }
                    else -> null
                } as IssueFolder?)?.let { listOfNotNull(it.xdEntity) }

        // String.toBoolean yields true only for "true" in any letter case, so absent or other
        // values mean false.
        val unresolvedOnly : Boolean = args["unresolvedOnly"]?.toBoolean() ?: false
        val withTimeTrackingOnly : Boolean = args["withTimeTrackingOnly"]?.toBoolean() ?: false
        return Issue.getFiltered(xdIssueFolders, args["query"], true, unresolvedOnly = unresolvedOnly, withTimeTrackingOnly = withTimeTrackingOnly)
            .asSequence()
            .map { XodusDatabase.wrap(Issue::class.java, it) }
    }

    override fun filterAll(query: String?) = if (filter == null) {
        getAll()
    } else {
        super.filterAll(query)
    }

    private fun issueFromId(id: String): XdIssue = Issue.issueFromIdOrNull(transientEntityStore, id) ?: throw elementNotFound(id)

    /**
     * With a non-empty query the id must match one of the query's results. Without one, an
     * unreadable issue raises the same not-found error as a missing id.
     */
    override fun getElementById(id: String): Any {
        val query = args["query"]
        val issue = if (!query.isNullOrEmpty()) {
            Issue.getFiltered(null, query, true, unresolvedOnly = false, withTimeTrackingOnly = false)
                .firstOrNull { it.toIdString() == id }?.toXd<XdIssue>() ?: throw elementNotFound(id)
        } else {
            issueFromId(id).apply { if (!isAccessible(Operation.READ)) throw elementNotFound(id) }
        }

        // The issue's security context is installed before the element resource is built, so that
        // resource runs under it.
        setSecurityContext(issueSecurityContextProvider.getSecurityContext(issue))
        return getElementResource(issue.kt<Issue>())
    }

    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        // With a draftId the lambda always returns or throws, so the run branch below is reached
        // only when draftId is absent. A draft is reported only if it exists and the caller owns
        // it; a DraftFlushException is rethrown as its inner exception.
        args["draftId"]?.let { draftId ->
            Issue.issueFromEntityIdOrNull(transientEntityStore, draftId)?.takeIf { it.draftOwner == loggedInUser }?.also { issue ->
                try {
                    draftService.reportDraft(issue).also {
                        return it.kt<Issue>()
                    }
                } catch (ex: DraftFlushException) {
                    throw ex.exception
                }
            }

            // If no usable draft is found, a request carrying an unmodified-since condition gets
            // 412 Precondition Failed; any other request gets not found.
            ifHasUnmodifiedSince {
                throw ClientErrorException(Response.Status.PRECONDITION_FAILED)
            }
            throw LocalizedNotFoundException("Issue.no_draft_with_id", draftId)
        } ?: run {
            // The posted entity must name a project, and that project must resolve through find,
            // or a field-required error is raised.
            require(entity, Issue::project)

            (entity.adapt(baseType.java) as Issue).let { issue ->
                issue.project?.find()?.let { project ->
                    return create(issue, project)
                }
                throw LocalizedFieldException("project", Issue::class.java, fieldRequiredError(Issue::class.java, "project"), "IssueDraftResource.project_is_required")
            }
        }
    }

    /**
     * Marks the issue deleted through its entity instead of removing it here.
     */
    override fun doDelete(entity: DatabaseEntity) {
        (entity as Issue).xdEntity.markDeleted()
    }

    /**
     * Update access depends only on the caller holding the global CREATE_ISSUE permission, with no
     * per-project check.
     */
    override fun assertUpdateAccess() {
        val user = loggedInUser
        if (!security.hasPermission(user, Permission.CREATE_ISSUE)) {
            throw ForbiddenException()
        }
    }
}
