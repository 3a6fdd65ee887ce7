/*
 * Creates project entities from settings collected on a builder object. Most setters are
 * copy-on-write: each with-method asks the subclass for a fresh copy through createCopy, changes
 * one field on that copy and returns it, so the receiver keeps its old values. inHubProject is the
 * exception and changes the builder in place. buildProject must run where new persistent entities
 * can be created. It makes the project, fills in the optional settings, puts the leader on the
 * team and grants the leader the project admin role.
 */
package jetbrains.charisma.persistent.project

import jetbrains.charisma.main.config.SingleSmtpAddressWrapper
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdAssignedRole
import jetbrains.youtrack.core.persistent.user.XdProjectScope
import jetbrains.youtrack.core.persistent.user.XdRole
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.DefaultRole
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.XdProjectExportSpec
import jetbrains.youtrack.persistent.fromEmail
import jetbrains.youtrack.persistent.fromPersonal
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query

/**
 * Subclasses supply createCopy, which produces the independent instance that every with-method
 * modifies.
 */
abstract class ProjectBuilder {
    var name: String? = null
        private set
    var shortName: String? = null
        private set
    var leader: XdUser? = null
        private set
    var description: String? = null
        private set
    var fromEmailWrapper: SingleSmtpAddressWrapper? = null
        private set
    var startingNumber: Long? = null
        private set
    var organization: XdOrganization? = null
        private set
    var hubProjectUuid: String? = null
        private set
    var createContent: Boolean = false
        private set

    /**
     * Each with-method works on a copy, so a shared base builder can be extended in different ways
     * without the variants affecting one another.
     */
    fun withName(name: String): ProjectBuilder {
        val builder = createCopy()
        builder.name = name
        return builder
    }

    fun withShortName(shortName: String): ProjectBuilder {
        val builder = createCopy()
        builder.shortName = shortName
        return builder
    }

    fun withLeader(leader: XdUser): ProjectBuilder {
        val builder = createCopy()
        builder.leader = leader
        return builder
    }

    fun withDescription(description: String?): ProjectBuilder {
        val builder = createCopy()
        builder.description = description
        return builder
    }

    fun withFromEmailWrapper(fromEmailWrapper: SingleSmtpAddressWrapper?): ProjectBuilder {
        val builder = createCopy()
        builder.fromEmailWrapper = fromEmailWrapper
        return builder
    }

    fun withStartingNumber(startingNumber: Long?): ProjectBuilder {
        val builder = createCopy()
        builder.startingNumber = startingNumber
        return builder
    }

    fun withOrganization(organization: XdOrganization?): ProjectBuilder {
        val builder = createCopy()
        builder.organization = organization
        return builder
    }

    /**
     * Unlike the with-methods, this sets the value on this instance and returns the same object.
     */
    fun inHubProject(uuid: String?) = apply {
        hubProjectUuid = uuid
    }

    /**
     * The copy must hold all current field values, because each with-method changes only one field
     * on it.
     */
    protected abstract fun createCopy(): ProjectBuilder

    /**
     * Lets subclasses carry all nine settings into a new instance, including hubProjectUuid and
     * createContent.
     */
    protected fun copyFrom(builder: ProjectBuilder) {
        name = builder.name
        shortName = builder.shortName
        leader = builder.leader
        description = builder.description
        fromEmailWrapper = builder.fromEmailWrapper
        startingNumber = builder.startingNumber
        organization = builder.organization
        createContent = builder.createContent
        hubProjectUuid = builder.hubProjectUuid
    }

    /**
     * Unset optional values are skipped, except organization, which is assigned even when null.
     */
    open fun buildProject(): XdProject {
        val project = XdProject.new {
            // The `!!` throws a NullPointerException if withName or withShortName was never
            // called.
            name = this@ProjectBuilder.name!!
            shortName = this@ProjectBuilder.shortName!!
        }
        // An export spec entity linking the project to the given uuid is created only when a uuid
        // was set.
        hubProjectUuid?.let {
            XdProjectExportSpec.new(project, it)
        }
        description?.let { project.description = it }
        // With no explicit leader, the logged-in user leads the project, and that user also joins
        // the team.
        project.leader = leader ?: loggedInUser
        project.team.users.add(project.leader)
        startingNumber?.let { project.setNextIssueNumber(it) }
        fromEmailWrapper?.let { wrapper ->
            project.fromEmail = wrapper.getAddress()
            project.fromPersonal = wrapper.getPersonal()
        }

        project.organization = organization
        // the project leader becomes the project admin, if that role exists
        val adminRole: XdRole? = XdRole.query(XdRole::name eq DefaultRole.PROJECT_ADMIN.roleName).firstOrNull()
        // If the role is found, the leader's admin assignment is scoped to this project through
        // its project scope, which is fetched or created.
        adminRole?.let {
            XdAssignedRole.new {
                holder = project.leader
                scope = XdProjectScope.getOrCreate(project)
                role = adminRole
            }
        }
        return project
    }

    /**
     * The flag is kept in the copy and carried forward by copyFrom like every other setting.
     */
    fun withCreateContent(createContent: Boolean): ProjectBuilder {
        val builder = createCopy()
        builder.createContent = createContent
        return builder
    }
}
