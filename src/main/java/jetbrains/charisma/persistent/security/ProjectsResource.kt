package jetbrains.charisma.persistent.security

import javax.ws.rs.Path
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.project.ProjectBuilder
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import org.springframework.stereotype.Component

/**
 * Serves the projects under "admin/projects"; each project answers for its own access, an administrator of the
 * application makes new ones, built as [ProjectBuilder] builds a project. A deleted project is scheduled for removal.
 */
@Path("admin/projects") @Component class ProjectsResource : XodusRootEntitySequenceResource(gapStoreProvider, XdProject) {
    override fun assertUpdateAccess() = assertAccess(security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP))

    override fun doCreate(entity: DatabaseEntity): DatabaseEntity {
        val body = entity as Project
        val project = RestProjectBuilder().withName(body.name ?: "").withShortName(body.shortName ?: "")
            .withLeader(body.leader?.find()?.xdEntity ?: loggedInUser)
            .withStartingNumber(if (body.provides(Project::startingNumber)) body.startingNumber else null)
            .buildProject()
        return XodusDatabase.wrap(Project::class.java, project.entity).also { it.updateFrom(body) }
    }

    // a project's settings, its archived flag among them, are updated by whoever may update them, archived or not
    override fun getElementResource(element: DatabaseEntity): Any =
        object : RootSequenceElementResource<DatabaseEntity>(element, this), DelegateBasedSubResourceGetter<DatabaseEntity> {
            override fun assertUpdateAccess() = (element as Project).assertUpdateSettingsAccess()
        }

    override fun doDelete(entity: DatabaseEntity) {
        entity.assertDeleteAccess()
        (entity.xdEntity as XdProject).deleteProject()
    }
}

private class RestProjectBuilder : ProjectBuilder() {
    override fun createCopy(): ProjectBuilder = RestProjectBuilder().also { it.copyFrom(this) }
}
