/*
 * Defines the persistent project entity with its stored properties and its links to users, groups,
 * issues, articles and an icon, plus companion lookups. The lookups by key or imported id go to
 * ProjectImpl and wrap any entity found with toXd, while naturalWrap builds the wrapper directly.
 * Creating a project sets up a fresh team group in constructor, and beforeFlush names that group
 * from the project name only while the project is new, so the name must be set before the first
 * flush. Issue numbering is delegated to mpsType, and setIcon stores an uploaded image as a
 * thumbnail-backed icon file.
 */
package jetbrains.youtrack.core.persistent.issue

import jetbrains.youtrack.core.persistent.article.XdArticle
import com.intellij.hub.core.data.uri.DataURI
import kotlinx.dnq.query.XdMutableQuery
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import jetbrains.charisma.persistence.attachments.getImageThumbnailSafe
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.util.ByteArraySizedInputStream
import jetbrains.youtrack.core.persistent.FileMeta
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.ProjectImpl
import jetbrains.youtrack.core.persistent.ProjectShortNameResolver
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import org.apache.commons.io.IOUtils
import kotlinx.dnq.toXd
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.XdVisibilityEntity
import jetbrains.youtrack.core.persistent.XdPersistentImageFile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.persistent.visibility.VisibilityPolicy
import kotlinx.dnq.xdLink0_N

class XdProject(entity: Entity) : XdIssueFolder(entity) {
    companion object : XdLegacyEntityType<ProjectImpl, XdProject>(), XdNaturalWrapper {
        /**
         * Returns null when ProjectImpl finds no project for the key; otherwise the found entity
         * is wrapped as an XdProject.
         */
        @ApiMethod(scopes = [ApiScope.WORKFLOW])
        @ApiDoc("Finds a project by ID.")
        @ApiDocReturns("The project, or null when there are no projects with the specified ID.")
        fun findByKey(
                @ApiDoc("The ID of the project to search for.") key: String
        ): XdProject? = ProjectImpl.findProject(key)?.toXd<XdProject>()

        /**
         * Searches by the id recorded when the project was imported, not by its short name.
         */
        @ApiMethod(scopes = [ApiScope.PLUGIN])
        fun findByExternalId(externalId: String): XdProject? =
                ProjectImpl.findByImportedId(externalId)?.toXd<XdProject>()

        override fun naturalWrap(entity: Entity): XdProject = XdProject(entity)
    }

    var template by xdBooleanProp()

    /**
     * The value is required, and unique = true stops two projects from sharing a short name.
     */
    var shortName by xdRequiredStringProp(unique = true)

    var description by xdStringProp(trimmed = false)

    var archived by xdBooleanProp()

    var leader by xdLink1(XdUser)

    var createdBy by xdLink0_1(XdUser)

    /**
     * The group of the project's members; the leader is added to it.
     */
    var team: XdUserGroup by xdLink1(XdUserGroup::teamProjects)

    /**
     * A new project gets its team at once (ProjectBuilder adds the leader to it); the team takes the project's name
     * when the project is first stored.
     */
    override fun constructor() {
        team = XdUserGroup.new {}
    }

    override fun beforeFlush() {
        if (isNew) {
            // Runs only on the first store, so renaming the project later leaves the team name
            // unchanged; for example, a project named Mobile gives a team named Mobile Team.
            team.name = "$name Team"
        }
    }

    var type by xdLink0_1(XdProjectType)

    /**
     * A restricted helpdesk project takes issues only from its own reporters.
     */
    var restricted by xdBooleanProp()

    var organization: XdOrganization? by xdLink0_1(XdOrganization::projects)

    /**
     * The group new issues and comments are made visible to, when set; the relevant groups are
     * offered first when visibility is chosen.
     */
    var defaultVisibilityGroup by xdLink0_1(XdUserGroup, onTargetDelete = OnDeletePolicy.CLEAR)
    /**
     * Both links use CLEAR, so deleting a group only removes it from the project, without blocking
     * the delete or cascading it.
     */
    val relevantVisibilityGroups by xdLink0_N(XdUserGroup, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * A new policy object is built on each read. It allows public comments on every issue and
     * visibility updates by every user, and applyVisibility adds the default group, if one is set,
     * to the entity's permitted groups; with no default group the entity is left unchanged.
     */
    val visibilityPolicy: VisibilityPolicy
        get() = object : VisibilityPolicy {
            override fun canAddPublicComment(issue: XdIssue) = true

            override fun hasUpdateAccessToVisibility(user: XdUser) = true

            override fun applyVisibility(entity: XdVisibilityEntity) {
                defaultVisibilityGroup?.let { entity.permittedGroup.add(it) }
            }
        }

    var fieldsSorted by xdBooleanProp()

    /**
     * Marks a project made as a demonstration.
     */
    var isDemo by xdBooleanProp()

    val issues: XdMutableQuery<XdIssue> by xdChildren0_N(XdIssue::project)

    val articles: XdMutableQuery<XdArticle> by xdChildren0_N(XdArticle::project)

    var replyToEmail by xdStringProp(trimmed = false)

    var fromEmail by xdStringProp(trimmed = false)

    var fromPersonal by xdStringProp(trimmed = false)

    var jiraId by xdStringProp(trimmed = false)

    var needsToContinueImport by xdBooleanProp()

    /**
     * With CASCADE on delete, the icon file is removed together with the project; with CLEAR on
     * target delete, the link is emptied when the file itself is deleted.
     */
    var icon by xdLink0_1(XdPersistentFile,
            onDelete = OnDeletePolicy.CASCADE,
            onTargetDelete = OnDeletePolicy.CLEAR
    )

    /**
     * For a project named Mobile with short name MOB, this gives Mobile (MOB).
     */
    val displayName: String
        get() = "$name ($shortName)"

    fun deleteProject() {
        ProjectImpl.deleteProject(entity)
    }

    /**
     * Both this getter and setNextIssueNumber pass this project's entity to mpsType, which holds
     * the counter.
     */
    fun getNextIssueNumber(): Long = mpsType.getNextIssueNumber(this.entity)

    fun setNextIssueNumber(number: Long) {
        mpsType.setNextIssueNumber(number, entity)
    }

    /**
     * The number the next new issue of the project gets.
     */
    var startingNumber: Long
        get() = getNextIssueNumber()
        set(value) = setNextIssueNumber(value)

    /**
     * Returns the next issue number.
     */
    @ApiMethod(scopes = [ApiScope.PLUGIN])
    @Suppress("unused")
    fun nextIssueNumber(): Long = mpsType.nextIssueNumber(entity)

    @Suppress("unused")
    fun setIcon(dataUri: DataURI) {
        // The upload is first stored as a temporary persistent file so that FileMeta can read its
        // entity when the thumbnail is made; the file is deleted at the end.
        val uploadedFile = XdPersistentFile.new {
            content = ByteArrayInputStream(dataUri.content)
            name = "project.icon"
        }
        // The cast expects the stored content to come back as a ByteArraySizedInputStream; copy
        // gives the thumbnail maker a fresh stream and leaves prototype itself unread.
        val prototype = uploadedFile.content as ByteArraySizedInputStream
        // Requests a thumbnail bounded by 128 by 128 pixels; a null result means none could be
        // made.
        val thumbnail = getImageThumbnailSafe(128, 128, true, FileMeta(uploadedFile.entity)) { prototype.copy() }
        // Falls back to the original image when no thumbnail could be made
        val iconStream =
                if (thumbnail != null) {
                    // The thumbnail is buffered fully in memory so it can be stored as a byte
                    // stream.
                    val baos = ByteArrayOutputStream()
                    IOUtils.copy(thumbnail, baos)
                    ByteArrayInputStream(baos.toByteArray())
                }
                else ByteArrayInputStream(dataUri.content)
        this.icon = XdPersistentImageFile.new {
            content = iconStream
            name = "project.icon"
            // The mime type comes from the data URI even when the stored content is the thumbnail.
            mimeType = dataUri.mimeType
        }
        // This runs last, after the icon was built from its own stream, so removing the temporary
        // file does not lose the icon content.
        uploadedFile.delete()
    }
}

/**
 * The project that is not archived whose short name is [key], or that had [key] as a short name before.
 */
fun XdProject.Companion.findNotArchivedByKey(key: String): XdProject? =
        (ServiceLocator.getBean("projectShortNameResolver") as ProjectShortNameResolver).resolveByShortName(key)?.takeIf { !it.archived }
