/*
 * Defines the stored issue entity: its properties and links are declared through DNQ delegates,
 * and its logic covers draft state, display IDs, cloning and renumbering after a move between
 * projects. Much of the behaviour is forwarded to the IssueImpl type reached by casting mpsType:
 * voting, updating, URLs and the reported state. An issue is a draft exactly while draftOwner is
 * set, and summary, number and creation date are required only when it is not a draft. When an
 * issue moves to another project, resetProjectData records the old project and number in
 * projectTrace. It then gives the issue a number in the new project, reusing a recorded one when
 * no other issue holds it.
 */
package jetbrains.youtrack.core.persistent.issue

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import java.net.URL

import jetbrains.youtrack.api.events.IEventIssueListener
import jetbrains.charisma.links.persistent.IssueLinkPrototypeUtil
import jetbrains.youtrack.license.CharismaLicenseChecker
import jetbrains.charisma.persistent.IssueAttachmentImpl
import jetbrains.charisma.persistent.IssueImpl
import jetbrains.charisma.persistent.issueCopyHandlers
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.persistent.xdLoggedInUserOrNull
import jetbrains.charisma.plugin.issueCustomFieldsPlugin
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiMpsIgnore
import jetbrains.youtrack.core.annotations.ApiMpsType
import jetbrains.youtrack.core.annotations.ApiMpsTypes
import jetbrains.youtrack.core.annotations.ApiPropertiesContainer
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import jetbrains.youtrack.core.persistent.EntityContainer
import jetbrains.youtrack.core.persistent.XdNotificationsConfig
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.persistent.issue.XdDeleteIssuesConfig
import jetbrains.youtrack.persistent.security.basicSecurityCache
import jetbrains.youtrack.persistent.security.issueCommentSecurity
import jetbrains.youtrack.persistent.security.issueSecurityService

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.simple.PropertyConstraintBuilder
import kotlinx.dnq.simple.requireIf
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.getSafe
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdStringProp
import kotlinx.dnq.toXd

import mu.KLoggable
import mu.KLogger
import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.persistent.XdReactionsContainer
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.article.XdTextMetadata
import jetbrains.youtrack.core.persistent.XdTextContainer
import jetbrains.youtrack.core.persistent.XdVisibilityEntity
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdLogicalDeleteEntity
import jetbrains.youtrack.persistent.XdUpdateAware
import jetbrains.youtrack.persistent.XdIssueTag

/**
 * Most of the interfaces are met by the delegated properties below; wrappedEntity returns the
 * store entity passed to the constructor, and isExpired answers the retention check from the
 * updated time.
 */
@ApiPropertiesContainer
open class XdIssue(entity: Entity) : XdEntity(entity), XdVisibilityEntity, XdTextContainer, EntityContainer<Entity>,
    XdMentionsProvider, XdProjectDocument, XdLogicalDeleteEntity, XdUpdateAware, XdReactionsContainer {

    /**
     * A null value means unresolved, and isResolved tests exactly that; there is no separate
     * resolved flag.
     */
    var resolved by xdNullableLongProp()

    var resolvedBy by xdLink0_1(XdUser)

    @ApiProperty(
        access = [ApiPropertyAccess(access = Access.RW, scope = ApiScope.WORKFLOW)]
    )
    @ApiDoc("The text that is entered as the issue summary.")
    override var summary by xdStringProp(constraints = requiredForNonDrafts())

    @ApiProperty(
        access = [
            ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW),
            ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)
        ]
    )
    @ApiDoc("The issue number in the project.")
    var numberInProject: Long by xdLongProp(constraints = requiredForNonDrafts())

    @ApiProperty(
        access = [ApiPropertyAccess(access = Access.RW, scope = ApiScope.WORKFLOW)]
    )
    @ApiDoc("The text that is entered as the issue description.")
    override var description: String? by xdBlobStringProp()

    @ApiProperty(name = "isUsingMarkdown",
        access = [ApiPropertyAccess(access = Access.RW, scope = ApiScope.WORKFLOW)]
    )
    @ApiMpsIgnore
    @ApiDoc("""When `true`, the issue description is parsed as Markdown. When `false`, the issue description is parsed as YouTrack Wiki.
Changing this value does not transform the markup from one syntax to another.""")
    @ApiSince("2017.4.38870")
    override var usesMarkdown by xdBooleanProp()

    override val markupText: String?
        get() = description

    @ApiProperty(access = [
        ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW),
        ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)
    ])
    @ApiMpsType(ApiMpsTypes.INSTANT)
    @ApiDoc("The date when the issue was created.")
    override var created by xdLongProp(constraints = requiredForNonDrafts())

    @ApiProperty(access = [
        ApiPropertyAccess(access = Access.R, scope = ApiScope.WORKFLOW),
        ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)
    ])
    @ApiMpsType(ApiMpsTypes.INSTANT)
    @ApiDoc("The date when the issue was last updated.")
    override var updated by xdLongProp()

    override var updatedBy by xdLink1(XdUser)

    var votes by xdIntProp()

    val voters by xdLink0_N(XdUser::votedIssues, onDelete = OnDeletePolicy.CLEAR)

    @ApiProperty(
        access = [ApiPropertyAccess(access = Access.RW, scope = ApiScope.WORKFLOW)]
    )
    @ApiDoc("The project to which the issue is assigned.")
    override var project by xdParent(XdProject::issues)

    override var reporter by xdLink1(XdUser)

    /**
     * A non-null owner is what makes the issue a draft. The owner's side of the link is
     * draftIssues, and it is stored under the name "draft".
     */
    var draftOwner: XdUser? by xdLink0_1(XdUser::draftIssues, dbOppositePropertyName = "draft")

    /**
     * A draft left out of its owner's list of drafts; the list is ordered by draftSortOrder, latest first.
     */
    var isOrphanDraft by xdBooleanProp()
    var draftSortOrder by xdNullableLongProp()

    override var deleted by xdBooleanProp()


    var tmp by xdBooleanProp()

    /**
     * If the parent issue is deleted, this link is cleared rather than deleting the child.
     */
    var parent by xdLink0_1(XdIssue, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * The channel the issue came in through, if any.
     */
    var channel by xdLink0_1(jetbrains.youtrack.core.persistent.XdChannel)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW)])
    @ApiDoc("The set of attachments that are attached to the issue.")
    val attachments by xdLink0_N(XdIssueAttachment, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Comments are children of the issue, and resetProjectData copies the issue's project onto
     * each of them.
     */
    val comments by xdChildren0_N(XdIssueComment::issue)

    var liveCommentsCount by xdIntProp()

    @ApiProperty(
        access = [ApiPropertyAccess(access = Access.RW, scope = ApiScope.WORKFLOW)]
    )
    @ApiDoc("The list of tags that are attached to an issue.")
    val tags by xdLink0_N(XdIssueTag::issues, onDelete = OnDeletePolicy.CLEAR)

    override val reactions by xdLink0_N(XdReaction)

    override var reactionOrder by xdStringProp()

    val notifiedUsers by xdLink0_N(XdUser)

    override val permittedGroup by xdLink0_N(XdUserGroup::securedIssues)

    override val permittedUser by xdLink0_N(XdUser::visibleIssues)

    /**
     * The Kotlin name differs from the stored name "jiraId", which is what both the store and the
     * API property use.
     */
    @ApiProperty(name = "jiraId", dbName = "jiraId", access = [ApiPropertyAccess(access = Access.RW, scope = ApiScope.PLUGIN)])
    var importedId by xdStringProp(dbName = "jiraId")

    /**
     * Holds one XdIssueKey per earlier project with the number the issue had there; the keys are
     * deleted together with the issue.
     */
    val projectTrace by xdLink0_N(XdIssueKey, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    val duplicateCluster by xdLongProp()

    /**
     * This link and mentionedInIssues are the two ends of one association, so a mention added on
     * one issue shows up as mentionedInIssues on the target.
     */
    override val mentionedIssues: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::mentionedInIssues,
        onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    val mentionedInIssues: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::mentionedIssues,
        onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    override val mentionedUsers by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    override val textMetadatas by xdLink0_N(XdTextMetadata, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    override val mentionedArticles: XdMutableQuery<XdArticle> by xdLink0_N(XdArticle::mentionedInIssues,
        onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    val mentionedInIssueComments: XdMutableQuery<XdIssueComment> by xdLink0_N(XdIssueComment::mentionedIssues,
        onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Unlike mentionedIssues, this link has no opposite end, so targets keep no back-reference.
     */
    override val allMentionedIssues by xdLink0_N(XdIssue, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    override val allMentionedArticles by xdLink0_N(XdArticle, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * The reporter is the owner for visibility checks, whatever the permitted groups and users
     * are.
     */
    override val permittedOwner: XdUser?
        get() = reporter

    override val wrappedEntity: Entity = entity

    /**
     * For example, project short name "ABC" with number 17 gives "ABC-17", and number 0 gives
     * "ABC-???". Any draft gives the localized draft text whatever its number.
     */
    override val idReadable: String
        get() = if (isDraft) {
            localizer.localizedMsg("Issue.Draft")
        } else {
            val number = if (numberInProject > 0) numberInProject.toString() else "???"
            "${project.shortName}-$number"
        }

    /**
     * The result has the form "summary : id", where IssueImpl.appendId writes the id part. The
     * builder is sized to the summary length plus 16 characters for the separator and id.
     */
    val title: String
        get() {
            val summary = summary
            return buildString((summary?.length ?: 0) + 16) {
                append(summary)
                append(" : ")
                (mpsType as IssueImpl).appendId(this, entity)
            }
        }

    val isDraft
        get() = draftOwner != null

    val isResolved
        get() = resolved != null

    /**
     * The reported state comes from IssueImpl and is not stored on this entity.
     */
    val isReported
        get() = (mpsType as IssueImpl).isReported(entity)

    val becomesReported
        get() = (mpsType as IssueImpl).becomesReported(entity)

    @ApiMethod(scopes = [ApiScope.WORKFLOW])
    @ApiDoc("Checks whether the specified tag is attached to an issue.")
    @ApiDocReturns("If the specified tag is attached to the issue, returns `true`.")
    fun hasTag(@ApiDoc("The name of the tag to check for the issue.") tagName: String): Boolean {
        // Tags are matched by exact name, and a match counts only if the logged-in user may read
        // that tag. If several tags share the name, one readable tag is enough.
        return tags.query(XdIssueTag::name eq tagName).asSequence().any { it.isAccessible(Operation.READ) }
    }

    companion object : XdLegacyEntityType<IssueImpl, XdIssue>(), XdNaturalWrapper, KLoggable {
        val securityLogger: KLogger = logger("security")

        /** Switched off by IssueUpdateDisabled while issues must not be updated. */
        var isUpdateEnabled = true

        override val logger: KLogger = logger()

        /** Keeps the issues that are neither drafts nor deleted, checked on the loaded issue. */
        val INMEMORY_DRAFT_AND_DELETED_FILTER: (XdIssue) -> Boolean = { !it.isDraft && !it.deleted }

        @ApiMethod(scopes = [ApiScope.WORKFLOW])
        @ApiDoc("Finds an issue by its visible ID.")
        @ApiDocReturns("The issue that is assigned the specified ID.")
        fun findById(@ApiDoc("The issue ID.") id: String?): XdIssue? = IssueImpl.fromId(id)?.toXd<XdIssue>()

        fun new(reporter: XdUser, project: XdProject, init: XdIssue.() -> Unit = {}): XdIssue {
            // Reporter and project are assigned before the caller's init block runs, so init can
            // read them or replace them.
            return super.new {
                this.reporter = reporter
                this.project = project
                init()
            }
        }

        // Summary, number and creation date are mandatory only once the issue is no longer a draft
        private fun <T> requiredForNonDrafts(): PropertyConstraintBuilder<XdIssue, T>.() -> Unit = {
            requireIf { !isDraft }
        }

        override fun naturalWrap(entity: Entity): XdIssue = XdIssue(entity)

        /**
         * The query is run by the store and keeps every draft in the project, including drafts
         * marked deleted.
         */
        fun getDrafts(_project: XdProject): XdQuery<XdIssue> =
            XdIssue.filter { (it.project eq _project) and (it.draftOwner ne null) }
    }

    /**
     * Every newly created issue gets its defaults from doInit.
     */
    override fun constructor() = doInit()

    fun doInit() {
        // The disk-space check runs before any field is written.
        CharismaLicenseChecker.checkIsEnoughDiskSpace()
        summary = null
        description = null
        votes = 0
        usesMarkdown = true
        // Writes 0, the "no number yet" value, through the primitive property API instead of the
        // delegate.
        PrimitiveAssociationSemantics.set(entity, "numberInProject", 0, Long::class.java)
        // The creation and update times come from the eventIssueListener bean. When nobody is
        // logged in, the reporter is recorded as updatedBy.
        val time = (ServiceLocator.getBean("eventIssueListener") as IEventIssueListener).getCurrentTime()
        val user = xdLoggedInUserOrNull ?: reporter
        updated = time
        updatedBy = user
        created = time
        // Default custom field values are applied after the core fields are set.
        issueCustomFieldsPlugin.setDefaultFiledValues(this)
    }

    fun addVote(voter: XdUser = xdLoggedInUser) = (mpsType as IssueImpl).vote(voter.entity, entity)

    fun hasVote(voter: XdUser = xdLoggedInUser) = (mpsType as IssueImpl).hasVote(voter.entity, entity)

    /**
     * Unlike the other voting methods, this one always acts for the logged-in user and takes no
     * voter argument.
     */
    fun removeVote() = (mpsType as IssueImpl).unvote(loggedInUser, entity)

    fun canVote(user: XdUser = xdLoggedInUser) = (mpsType as IssueImpl).canVote(user.entity, entity)

    fun canUnvote(user: XdUser = xdLoggedInUser) = (mpsType as IssueImpl).canUnvote(user.entity, entity)

    fun isAccessible(operation: Operation, user: XdUser = xdLoggedInUser) =
        issueSecurityService.isAccessible(this, operation = operation, user = user)

    fun findAccessibleComments() = issueCommentSecurity.filterReadAccessibleComments(this)

    /**
     * Summary, description, markup flag, tags and visibility are copied onto the new issue.
     * Comments are added as children of the clone, and links and attachments are handed to the
     * move helpers with this issue as source and the clone as target.
     */
    fun clone(target: XdProject = project): XdIssue {
        // The clone starts with the same reporter as this issue, in the target project.
        val issue = XdIssue.new(reporter, target)
        issue.summary = summary
        issue.description = description
        issue.usesMarkdown = usesMarkdown
        issue.tags.addAll(tags)
        issue.permittedGroup.addAll(permittedGroup)
        issue.permittedUser.addAll(permittedUser)
        issue.comments.addAll(comments)

        IssueLinkPrototypeUtil.moveAllLinksTo(entity, issue.entity)
        IssueAttachmentImpl.moveAttachments(entity, issue.entity)
        // The copy handlers run last, so they see a fully populated clone.
        issueCopyHandlers.handle(this, issue)
        return issue
    }

    fun update() = (mpsType as IssueImpl).update(entity)

    fun doUpdate(currentUser: XdUser?) = (mpsType as IssueImpl).doUpdate(currentUser?.entity, entity)


    /**
     * In relative mode the issue URL is resolved against the configured base URL and only its path
     * is kept. For example, a base ending in "/ctx/" and an issue URL ending in "/ctx/issue/ABC-1"
     * give "/ctx/issue/ABC-1", and any query part is dropped.
     */
    fun getUrl(relative: Boolean = false): String {
        val url = (mpsType as IssueImpl).getUrl(entity)
        return if (relative) {
            URL(URL(XdNotificationsConfig.get().baseUrl), url).path
        } else {
            url
        }
    }

    /**
     * For drafts, an empty draft gets fresh default field values, and a non-empty draft that is
     * not new has its fields cleared. A non-empty new draft keeps its fields. For non-drafts, an
     * existing issue, or one with forceResettingNumber set, has its fields cleared and is
     * renumbered. An existing issue also records its old project.
     */
    fun resetProjectData(isDraft: Boolean, isNew: Boolean, forceResettingNumber: Boolean) {
        if (isDraft) {
            if (summary.isNullOrBlank() && description.isNullOrBlank()) {
                issueCustomFieldsPlugin.setDefaultFiledValues(this)
            } else if (!isNew) {
                issueCustomFieldsPlugin.clearFieldsOnMovedIssue(this)
            }
        } else {
            if (!isNew || forceResettingNumber) {
                issueCustomFieldsPlugin.clearFieldsOnMovedIssue(this)
                assignIssueNumberToMovedIssue()
            }

            if (!isNew) {
                val oldProject = getOldValue(XdIssue::project)
                // Only one trace entry is kept per project. For example, when ABC-5 moves to XYZ,
                // the entry (ABC, 5) is stored, unless an entry for ABC already exists.
                if (oldProject != null && projectTrace.query(XdIssueKey::project eq oldProject).isEmpty) {
                    projectTrace.add(
                        XdIssueKey.new {
                            this.project = oldProject
                            // A missing old number is stored as 0.
                            this.numberInProject = this@XdIssue.getOldValue(XdIssue::numberInProject) ?: 0
                        }
                    )

                }
            }
        }

        // Runs in every branch, so comments always carry the issue's current project.
        comments.asSequence().forEach { it.project = project }
    }

    /**
     * With no project, the number drops to 0. Otherwise a number recorded for this project is
     * reused if it is free, and a fresh number is taken if it is not.
     */
    private fun assignIssueNumberToMovedIssue() {
        val project = getSafe(XdIssue::project)
        if (project == null) {
            numberInProject = 0
            return
        }


        val issueKey = projectTrace.query(XdIssueKey::project eq project).firstOrNull()
        if (issueKey != null) {
            // For example, moving back to ABC with the trace entry (ABC, 5) reuses 5 unless
            // another ABC issue already has number 5.
            val itemWithSameNumber = project.issues.query(XdIssue::numberInProject eq issueKey.numberInProject).isNotEmpty
            if (!itemWithSameNumber) {
                numberInProject = issueKey.numberInProject
                return
            }
        }

        // The recorded number is taken, so the stale entry is removed before a new number is
        // drawn; this is a no-op when there is no entry.
        issueKey?.delete()
        numberInProject = project.nextIssueNumber()
    }

    internal fun resetNumberInProject() {
        // Fails with an IllegalStateException when no project is set, and always draws a fresh
        // number without looking at projectTrace.
        val project = getSafe(XdIssue::project) ?: error("No project for issue $entity")
        numberInProject = project.nextIssueNumber()
    }

    val entityLocalId: Long
        get() = entity.id.localId

    /**
     * Drafts may always change project; other issues need PRIVATE_UPDATE access for the user.
     */
    fun canChangeProject(user: XdUser = xdLoggedInUser) =
        isDraft || issueSecurityService.isAccessible(this, operation = Operation.PRIVATE_UPDATE, user = user)

    fun getAllVoters() = (mpsType as IssueImpl).getAllVoters(null, entity).asQuery(XdUser)

    override fun isExpired(startTime: Long): Boolean {
        // The comparison is strict: with updated 1000 and a retention of 500, a start time of 1600
        // returns true and a start time of 1500 returns false.
        return updated + XdDeleteIssuesConfig.get().retentionMillis < startTime
    }
}
