/*
 * Serves users at the JAX-RS "/users" path from XdUser entities, on top of PluggableResource.
 * Listing returns only users the logged-in user may read at basic level, and lookup by id tries
 * several id forms in turn. Filtering combines a prefix-tree text search with optional permission,
 * project, banned and guest constraints taken from query parameters. Each found user is wrapped in
 * a per-element resource that offers sub-paths to plugin resources first and also accepts a
 * test-email POST.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.container.AsyncResponse
import javax.ws.rs.container.Suspended
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.charisma.persistent.issue.IssuesResource
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.charisma.persistent.security.hasPermissionInAtLeasOneProject
import jetbrains.charisma.plugin.PluggableResource
import jetbrains.charisma.service.userFilterService
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.gap.resource.get
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.toKt
import jetbrains.youtrack.gaprest.transientEntityStore

import kotlinx.dnq.query.asSequence

import org.glassfish.jersey.server.ContainerRequest
import org.springframework.stereotype.Component

@Component
@Path("/users")
open class UsersResource
: PluggableResource<User>(
        gapStoreProvider, XdUser) {

    // Injected request URI info; filterAll reads every optional query parameter through it, so
    // filterAll depends on running inside a request.
    @Context private lateinit var args: UriInfo

    override fun getElementResource(element: DatabaseEntity): Any {
        // Per-user resource that joins root element behaviour, delegating sub-resource lookup and
        // test-email sending for this one entity.
        return object : RootSequenceElementResource<DatabaseEntity>(element, this), DelegateBasedSubResourceGetter<DatabaseEntity>, TestEmailSender<DatabaseEntity> {
            override fun doGetSubResource(path: String): Any {
                // Plugin resources win; the default sub-resource lookup runs only when no plugin
                // resource matches the path.
                var o = findPluginResource(path, element)
                if (o == null) {
                    o = super.doGetSubResource(path)
                }
                return o
            }

            /**
             * The override re-declares the method so it carries the path annotation, then
             * delegates unchanged.
             */
            @Path("{path}")
            override fun getSubResource(@PathParam("path") path: String): Any {
                return super.getSubResource(path)
            }

            /**
             * Same pattern: annotations are added here and the work is left to TestEmailSender's
             * implementation.
             */
            @Path("testEmail")
            @POST
            override fun sendTestEmail(@Suspended response: AsyncResponse, @Context request: ContainerRequest) {
                super.sendTestEmail(response, request)
            }
        }
    }

    override fun assertUpdateAccess() {
        // Any update needs the global CREATE_USER permission for the logged-in user, checked
        // through assertAccess.
        assertAccess(security.hasPermission(loggedInUser, Permission.CREATE_USER))
    }

    override fun getAll(): Sequence<DatabaseEntity> = XdUser.allUsers.asSequence()
            .filter { isAccessible(it, Operation.READ_BASIC, loggedInUser) }
            .map(XdUser::toKt)

    // Lookup order: findUser first, then the base class lookup for ids with exactly two
    // dash-separated parts, then hub UUID resolution for five parts. For example, "1-23" has two
    // tokens and "a-b-c-d-e" has five.
    override fun getElementById(id: String): Any {
        var element: Any? = null
        val user = XdUser.findUser(id)

        if (user != null) element = getElementResource(user.toKt())

        val tokens = id.split('-')

        if (element == null && tokens.size == 2) element = super.getElementById(id)

        if (element == null && tokens.size == 5) {
            val xdUser = hubUuidResolver.resolveUser(id)

            if (xdUser != null) element = getElementResource(xdUser.toKt())
        }

        // Only when all attempts fail is elementNotFound(id) thrown.
        return element ?: throw elementNotFound(id)
    }

    override fun filterAll(query: String?): Sequence<DatabaseEntity> {
        args["issueId"]?.let { issueId ->
            IssuesResource.setContextSingleIssueSafe(transientEntityStore, issueId)
        }

        val rightsQuery = args["permission"]
        // The permission is matched by its key; an unknown name gives null and falls back to the
        // plain readable-user search.
        val permission = rightsQuery?.let { queryName -> Permission.values().firstOrNull { queryName == it.key } }
        // Project ids that resolve to nothing are dropped; with no projectId the list is empty.
        val projects = args.queryParameters[PROJECT_ID_PARAMETER]
                ?.mapNotNull { Project.findById(it)?.xdEntity } ?: listOf()

        val users = query?.trim() ?: ""
        val result = if (permission == null) {
            userFilterService.searchInPrefixTree(users, projects) { isAccessible(it, Operation.READ_BASIC, loggedInUser) }
        } else {
            val withAllProjectRights: Boolean = args[ALL_PROJECTS_PERMISSION]?.toBoolean() ?: false

            userFilterService.searchInPrefixTree(users) {
                // No projects means a global permission check. allProjects=true requires the
                // permission in every listed project; otherwise at least one listed project is
                // enough.
                val filter: (XdUser) -> Boolean = when {
                    projects.isEmpty() -> { user -> security.hasPermission(user, permission) }

                    withAllProjectRights -> { user ->
                        projects.all { security.hasPermission(user, permission, it) }
                    }

                    else -> { user ->
                        user.hasPermissionInAtLeasOneProject(permission, projects)
                    }
                }

                // Each candidate must also be readable at basic level by the logged-in user.
                filter(it) && isAccessible(it, Operation.READ_BASIC, loggedInUser)
            }
        }

        // An absent flag disables its filter. notGuest=true keeps non-guests, and notGuest=false
        // keeps only guests.
        val banned = args[BANNED_PARAMETER]?.toBoolean()
        val notGuest = args[NOT_GUEST_PARAMETER]?.toBoolean()
        return result
                .map { it.toKt() as User }
                .filter { banned == null || it.banned == banned }
                .filter { notGuest == null || it.guest != notGuest }
    }

    // Names of the query parameters that filterAll reads.
    companion object {
        const val ALL_PROJECTS_PERMISSION: String = "allProjects"
        const val PERMISSION_NAME_PARAMETER: String = "permission"
        const val PROJECT_ID_PARAMETER: String = "projectId"
        const val BANNED_PARAMETER: String = "banned"
        const val NOT_GUEST_PARAMETER: String = "notGuest"
    }
}
