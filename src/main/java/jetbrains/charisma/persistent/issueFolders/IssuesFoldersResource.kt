/*
 * Serves the issueFolders REST path, which lists the projects, tags and saved searches that the
 * security service reports as accessible and resolves a single folder by id. getAll reads the
 * request's query parameters through the injected UriInfo, so it depends on the framework filling
 * that field per request. getElementById turns lookup failures and denied access into the same
 * not-found error, then wraps the entity with getElementResource. Updates are allowed only for
 * users with the watch folder creation permission.
 */
package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.gap.resource.get
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.gaprest.db.util.toKt
import jetbrains.youtrack.persistent.security.IssueFolderSecurityService

import kotlin.sequences.Sequence

import kotlinx.dnq.util.findById

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("issuesFoldersResource")
@Path("issueFolders")
open class IssuesFoldersResource : XodusRootEntitySequenceResource(gapStoreProvider, XdIssueFolder) {
    /**
     * Injected by JAX-RS and read by getAll for the pinned query parameter.
     */
    @Context
    private lateinit var args: UriInfo

    @Autowired
    lateinit var issueFolderSecurityService: IssueFolderSecurityService

    override fun assertUpdateAccess() {
        assertWatchFolderUpdateAccess()
    }

    override fun getAll(): Sequence<DatabaseEntity> {
        // Only the exact value "true" enables the filter; an absent parameter or any other value
        // lists every accessible folder.
        val pinned = "true" == args.get("pinned")
        val accessibleProjects = issueFolderSecurityService.getAccessibleProjects()
        val accessibleSearches = issueFolderSecurityService.getAccessibleSearches()
        val accessibleTags = issueFolderSecurityService.getAccessibleTags()
        // Result order is projects, then tags, then searches, each in the order the security
        // service returns them.
        val result = accessibleProjects + accessibleTags + accessibleSearches
        val user = loggedInUser
        val selection = if (pinned) result.filter { it.isPinned(user) } else result
        // Folders removed in the database are dropped before conversion, so the sequence holds
        // only live entities.
        return selection.mapNotNull { if (it.isRemoved) null else it.toKt<DatabaseEntity>() }
    }

    override fun getElementById(id: String): Any {
        // An invalid id (IllegalArgumentException) and a removed entity both end as not-found, so
        // callers cannot tell the two cases apart.
        val entity: IssueFolder = try {
            val xdIssueFolder = XdIssueFolder.findById(id)
            xdIssueFolder.toKt()
        } catch (iae: IllegalArgumentException) {
            throw elementNotFound(id)
        } catch (bre: EntityRemovedInDatabaseException) {
            throw elementNotFound(id)
        }

        @Suppress("USELESS_CAST")
        return if (entity is WatchFolder) {
            // A watch folder is also reachable when the caller can access its owner, even if
            // canAccess on the folder itself is false.
            if (entity.canAccess() || entity.xdEntity.owner.isAccessible()) {
                getElementResource(entity as DatabaseEntity)
            } else {
                throw elementNotFound(id)
            }
        } else {
            if (entity.canAccess()) {
                getElementResource(entity)
            } else {
                throw elementNotFound(id)
            }
        }
    }

    override fun getElementResource(element: DatabaseEntity): Any {
        return object : RootSequenceElementResource<DatabaseEntity>(element, this@IssuesFoldersResource), DelegateBasedSubResourceGetter<DatabaseEntity> {
            /**
             * Performs no check; getElementById has already checked access before it builds this
             * resource.
             */
            override fun assertCanAccess() {
                // do nothing
            }

            /**
             * The qualified super call picks the DelegateBasedSubResourceGetter implementation for
             * every sub-path.
             */
            @Path("{path}")
            override fun getSubResource(@PathParam("path") path: String): Any =
                    super<DelegateBasedSubResourceGetter>.getSubResource(path)
        }
    }
}
