package jetbrains.charisma.persistent.security

import javax.ws.rs.Path
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import org.springframework.stereotype.Component

/**
 * Serves the projects under "admin/projects"; each project answers for its own access.
 */
@Path("admin/projects") @Component class ProjectsResource : XodusRootEntitySequenceResource(gapStoreProvider, XdProject)
