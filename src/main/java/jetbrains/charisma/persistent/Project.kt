/*
 * Exposes a project as a REST resource backed by an XdProject entity, binding each property
 * through delegates and hiding many of them behind securityFilter, so only users with detailed
 * read access see them. Access checks form a chain: isAccessible falls back to
 * canAccessDetailedInformation, which falls back to canUpdateSettings. doUpdateFrom copies a
 * client-supplied Project onto the entity, validating the reply-to address and checking permission
 * before an organization change, then hands custom fields to projectFieldsPlugin. The companion
 * object holds the shared filters and delegates, plus a lookup that resolves a project by id or by
 * short name.
 */
package jetbrains.charisma.persistent

import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.main.config.SingleSmtpAddressWrapper
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.parser.queryBuilderProvider
import jetbrains.charisma.persistence.customfields.projectFieldsPlugin
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.app.WidgetView
import jetbrains.charisma.persistent.app.widgetsProvider
import jetbrains.charisma.persistent.globalSettings.SmtpFromDelegate
import jetbrains.charisma.persistent.security.Organization
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.charisma.persistent.sortOrder.ProjectSortOrder
import jetbrains.charisma.service.locationService
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.jetpass.core.image.DataURI
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.historicalNames
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.bidir_from_many
import jetbrains.youtrack.gaprest.db.helpers.child_many
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_enum
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.findEntityById
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.persistent.ProjectUuidDelegate
import jetbrains.youtrack.persistent.security.projectSecurity
import jetbrains.youtrack.persistent.setIcon

import kotlin.reflect.KProperty1

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList

@RestPublic
open class Project : IssueFolder() {
    open override val xdEntity: XdProject by entityDelegate()
    var startingNumber: Long by delegate()
    var shortName: String? by string()
    var description: String? by string()

    /**
     * Both user links are returned only when securityFilter passes, that is, when the caller can
     * read detailed project information.
     */
    var leader: User? by directed(User::class.java).filter(securityFilter)
    var createdBy: User? by directed(User::class.java).filter(securityFilter)
    @RestInternal
    var scheduledForRemoval: Boolean by boolean()

    @RestInternal
    var organization: Organization? by bidir_from_many<Organization>(XdProject::organization).filter(organizationFilter)

    override var issues: Collection<Issue> by child_many(Issue::class.java, Issue::project)
        .resource(ProjectIssues)
        .filter(reportedIssuesChildFilter())

    /**
     * customFields and the deprecated fields alias each get a delegate from
     * projectFieldsPlugin.getDelegate(this).
     */
    var customFields by projectFieldsPlugin.getDelegate(this)
    @Deprecated("use customFields")
    var fields by projectFieldsPlugin.getDelegate(this)

    @RestInternal
    open val usages: Iterable<ProjectUsage> by readOnlyDelegate {
        projectUsagesProvider.getProjectUsages(this)
    }.resource(IterableValueResourceFactory()).filter(securityFilter)

    var archived: Boolean by boolean().filter(securityFilter)

    var restricted: Boolean by boolean()

    /**
     * Read-only; the entity's team is wrapped as a UserGroup resource rather than stored as a
     * property of this resource.
     */
    open val team: UserGroup by readOnlyDelegate {
        XodusDatabase.wrap(UserGroup::class.java, xdEntity.team.entity)
    }

    /**
     * Backed by the shared SmtpFromDelegate, which is built with both the fromEmail and
     * fromPersonal property names.
     */
    var fromEmail: String by delegate { fromEmailDelegate }.filter(securityFilter)

    open val createContent: Boolean by delegate()
    /**
     * Not stored on the project resource; it is read each time from the notifications config.
     */
    open val defaultSmtp: Boolean
        get() = xdNotificationsConfig.defaultSmtp
    @RestInternal
    open val isDemo: Boolean get() = xdEntity.isDemo
    @RestInternal
    var fromPersonal: String? by string()
    var replyToEmail: String? by string().filter(securityFilter)
    val supportsEmailDelimiter: Boolean by boolean().filter(securityFilter)
    var useEmailDelimiter: Boolean by boolean().filter(securityFilter)
    var emailDelimiter: String? by string().filter(securityFilter)
    @RestInternal
    var ringId: String? by nullableDelegate { hubUuidDelegate }
    var template: Boolean by boolean().filter(securityFilter)
    @RestInternal
    open var icon: String? by string().filter(securityFilter)
    open val iconUrl: String? by readOnlyDelegate { ringDataStore.getProjectIconUrl(xdEntity) }
    @RestInternal
    open val defaultIconUrl: String? by readOnlyDelegate { ringDataStore.getProjectDefaultIconUrl(xdEntity) }.filter(securityFilter)
    @RestInternal
    open val hubResourceId: String? by readOnlyDelegate { ringDataStore.getProjectResourceId(xdEntity) }.filter(securityFilter)

    @RestInternal
    open val historicalShortNames: List<String> by readOnlyDelegate {
        // Maps each historical name entity to its name string, in the order toList returns them.
        xdEntity.historicalNames.toList().map { it.name }
    }

    @RestInternal
    open val plugins by readOnlyDelegate(SingleValueResourceFactory()) {
        ProjectPlugins(this)
    }

    override fun doUpdateFrom(that: Entity) {
        that as Project
        apply(that, Project::startingNumber)
        apply(that, Project::shortName)
        apply(that, Project::description)
        // With default SMTP on a hosted instance, only the display name is taken from the request
        // and fromEmail is left as it is; otherwise fromEmail is applied.
        if (xdNotificationsConfig.defaultSmtp && ConfigurationUtil.isYoutrackHosted()) {
            apply(that, Project::fromPersonal)
        } else {
            apply(that, Project::fromEmail)
        }
        // a blank reply-to address clears the value, anything else has to parse as an address
        apply(that, Project::replyToEmail) {
            if (it.replyToEmail.isNullOrBlank()) {
                null
            } else {
                // The parse result is discarded; the call only checks the value, and the original
                // string is what gets stored.
                SingleSmtpAddressWrapper().parse(it.replyToEmail)
                it.replyToEmail
            }
        }
        apply(that, Project::useEmailDelimiter)
        // The delimiter is copied only when the request carries useEmailDelimiter set to true, so
        // a request with useEmailDelimiter=false and emailDelimiter="--" keeps the old delimiter.
        if (that.provides(Project::useEmailDelimiter) && that.useEmailDelimiter) {
            apply(that, Project::emailDelimiter)
        }
        apply(that, Project::template)
        // The incoming user is resolved to the stored one with find(); a null leader maps to null.
        apply(that, Project::leader) { it.leader?.find() }

        apply(that, Project::archived)
        apply(that, Project::defaultVisibilityGroup) { it.defaultVisibilityGroup?.find() }
        // The organization block runs only when the request carries the property, and permission
        // is checked only when the value differs from the current one, so resending the same
        // organization always passes.
        if (that.provides(Project::organization)) {
            val currentOrg = xdEntity.organization
            // A null incoming organization gives null here, so removing the organization also goes
            // through canUpdateOrganization.
            val newOrg = that.organization?.findSecured()?.xdEntity
            if (newOrg != currentOrg) {
                if (!projectSecurity.canUpdateOrganization(xdEntity, newOrg)) {
                    throw ForbiddenException("You are not allowed to update organization for this project.")
                } else {
                    xdEntity.organization = newOrg
                }
            }
        }
        // Each listed group is resolved with findSecured before the collection is replaced.
        applyCollection(that, Project::relevantVisibilityGroups) { it.relevantVisibilityGroups.map { group -> group.findSecured() } }

        // Custom fields are handed to the plugin after all core properties have been applied.
        projectFieldsPlugin.updateProject(this, that)

        // A present icon string is parsed as a data URI and set, an explicit null clears the icon,
        // and an absent property leaves it unchanged.
        if (that.provides(Project::icon)) {
            that.icon?.let {
                xdEntity.setIcon(DataURI(it))
            } ?: run { xdEntity.icon = null }
        }
    }

    override fun isAccessible(): Boolean {
        val loggedInUser = loggedInUser
        // READ_PROJECT_BASIC is enough; otherwise the detailed check runs, so READ_PROJECT or
        // UPDATE_PROJECT holders also pass.
        return security.hasPermission(loggedInUser, Permission.READ_PROJECT_BASIC, xdEntity) || canAccessDetailedInformation()
    }

    fun canAccessDetailedInformation(): Boolean {
        val loggedInUser = loggedInUser
        return security.hasPermission(loggedInUser, Permission.READ_PROJECT, xdEntity) || canUpdateSettings()
    }

    /**
     * scheduledForRemoval can never be updated through this resource, even where the parent rule
     * would allow it.
     */
    override fun canUpdateProperty(property: KProperty1<*, *>): Boolean =
            super.canUpdateProperty(property) && property != Project::scheduledForRemoval

    fun assertUpdateSettingsAccess() {
        if (!canUpdateSettings()) throw ForbiddenException()
    }

    /**
     * Decided by membership in the project set that security.getProjects returns for
     * UPDATE_PROJECT, not by a per-entity permission call.
     */
    open override fun canUpdateSettings(): Boolean =
            security.getProjects(loggedInUser, Permission.UPDATE_PROJECT, true).contains(xdEntity)

    /**
     * Same pattern as canUpdateSettings, using DELETE_PROJECT.
     */
    open override fun canDelete(): Boolean =
            security.getProjects(loggedInUser, Permission.DELETE_PROJECT, true).contains(xdEntity)

    @RestInternal
    open override val issuesUrl: String
        get() = "${locationService.contextPath}/issues/${shortName}"

    @RestInternal
    open override val fqFolderId: String
        get() = shortName ?: ""

    @RestInternal
    open val fieldsSorted: Boolean by boolean()

    @RestInternal
    var defaultVisibilityGroup: UserGroup? by directed(UserGroup::class.java).filter(securityFilter)
    @RestInternal
    var relevantVisibilityGroups: Collection<UserGroup> by directed_many(UserGroup::class.java).filter(securityFilter)

    @RestInternal
    open val hasArticles: Boolean by readOnlyDelegate {
        // True as soon as one article is accessible to the current user; the sequence stops at the
        // first match.
        xdEntity.articles.asSequence().any { security.isAccessible(it) }
    }

    @RestInternal
    open val widgets: Iterable<WidgetView> by readOnlyDelegate(widgetsProvider.resourceFactory) {
        widgetsProvider.getProjectWidgets(xdEntity)
    }

    @RestInternal
    open override val query: String?
        get() = queryBuilderProvider.createBuilder().appendProject(xdEntity).toQuery()

    /**
     * Stored under the property name "type" rather than "projectType".
     */
    open val projectType: ProjectType? by directed_enum(ProjectType::class.java).by("type")

    override fun getOrder(folder: IssueFolder, subQuery: String?): ProjectSortOrder {
        return ProjectSortOrder(folder, subQuery)
    }

    companion object {
        fun findById(id: String): Project? = findEntityById(Project::class.java, id)

        /**
         * Ignores the value and depends only on whether the caller can read this project's
         * detailed information.
         */
        val securityFilter: (Project, Any?) -> Boolean = { project, _ -> project.canAccessDetailedInformation() }
        /**
         * Ignores both project and value; the caller needs READ_ORGANIZATION, checked without a
         * project.
         */
        val organizationFilter: (Project, Any?) -> Boolean = { _, _ -> security.hasPermission(loggedInUser, Permission.READ_ORGANIZATION) }
        val fromEmailDelegate = SmtpFromDelegate<Project>("fromEmail", "fromPersonal", true)
        val hubUuidDelegate = ProjectUuidDelegate()

        fun find(project: Project): Project {
            // An id takes precedence; the short name is consulted only when no id is provided.
            if (project.provides(Project::id)) return project.find()
            val result = if (project.provides(Project::shortName)) {
                // A found XdProject is wrapped as a Project resource; a missing one falls through
                // to NotFoundException, as does a request carrying neither id nor short name.
                XdProject.findByKey(project.shortName ?: "")?.let { XodusDatabase.wrap(Project::class.java, it.entity) }
            } else {
                null
            } ?: throw NotFoundException("Project was not found")
            return result
        }
    }
}
