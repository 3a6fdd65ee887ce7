package jetbrains.charisma.persistent.security

import javax.ws.rs.Path
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import org.springframework.stereotype.Component

/**
 * Serves the projects under "admin/projects"; each project answers for its own access, an administrator of the
 * application makes new ones. A deleted project is scheduled for removal.
 */
@Path("admin/projects") @Component class ProjectsResource : XodusRootEntitySequenceResource(gapStoreProvider, XdProject) {
    override fun assertUpdateAccess() = assertAccess(security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP))

    override fun doDelete(entity: DatabaseEntity) {
        entity.assertDeleteAccess()
        (entity.xdEntity as XdProject).deleteProject()
    }
}
