/*
 * Wraps a stored issue entity as a REST resource: delegates map its stored properties and derived
 * read-only views (rendered description, links, custom fields, hidden-attachment count, plugin
 * sections) to resource properties. Per-property permission checks decide which properties may be
 * changed, and updateFrom merges an incoming partial Issue into this one in a fixed order.
 * Companion functions turn a search query plus folders into a secured, optionally sorted entity
 * iterable. They also resolve an id string either as a readable issue id or as a database entity
 * id. An instance is usable only after wrap or the framework has bound it to an entity, because
 * nearly every delegate reads xdEntity.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.charisma.keyword.predefinedFieldDescription
import jetbrains.charisma.keyword.predefinedFieldSummary
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.main.long_nullable
import jetbrains.charisma.main.size
import jetbrains.charisma.main.toMutableSet
import jetbrains.charisma.parser.requestBuilderFactory
import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistence.customfields.issueFieldsPlugin
import jetbrains.charisma.persistence.customfields.templateTextFieldsProvider
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.app.IssueWidgetEmbedding
import jetbrains.charisma.persistent.app.WidgetView
import jetbrains.charisma.persistent.app.widgetsProvider
import jetbrains.charisma.persistent.channel.Channel
import jetbrains.charisma.persistent.channel.channelTypeMapping
import jetbrains.charisma.persistent.issue.IssueAttachment
import jetbrains.charisma.persistent.issue.IssueVoters
import jetbrains.charisma.persistent.issue.IssueWatchers
import jetbrains.charisma.persistent.issue.Range
import jetbrains.charisma.persistent.issue.TextSearchResult
import jetbrains.charisma.persistent.issue.trim
import jetbrains.charisma.persistent.issueFolders.Tag
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.IssueLink
import jetbrains.charisma.persistent.link.IssuesView
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.visibility.Visibility
import jetbrains.charisma.plugin.issueSecurityContextProvider
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.env.ReadonlyTransactionException
import jetbrains.gap.resource.DummySecurityContext
import jetbrains.gap.resource.SecurityContext
import jetbrains.gap.resource.SecurityContextProviderEntity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.childSecurityFilter
import jetbrains.gap.resource.components.impl.delegate.SingleValueResourceFactory
import jetbrains.gap.resource.metadata.PropertyMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.eventSource.SseSubscription
import jetbrains.gap.resource.metadata.simple
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.commands.commandService
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.api.parser.OrderedEntitiesListener
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.service.issueByIdProvider
import jetbrains.youtrack.api.service.markupRenderFactory
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.EntityContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.filterReadAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.kt
import jetbrains.youtrack.gaprest.db.session
import jetbrains.youtrack.gaprest.db.helpers.CachingTextWrapper
import jetbrains.youtrack.gaprest.db.helpers.bidir_collection
import jetbrains.youtrack.gaprest.db.helpers.child_many
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.helpers.directed_many
import jetbrains.youtrack.gaprest.db.helpers.parent_many
import jetbrains.youtrack.gaprest.db.resource.ChildEntityResourceFactory
import jetbrains.youtrack.gaprest.db.util.CustomFindableDatabaseEntity
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.gaprest.db.util.toKt
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.attachments
import jetbrains.youtrack.persistent.canTagUntagIssue
import jetbrains.youtrack.persistent.comment.commentsCount
import jetbrains.youtrack.persistent.pinnedComments
import jetbrains.youtrack.persistent.security.issueAttachmentSecurity
import jetbrains.youtrack.persistent.security.issueCommentSecurity
import jetbrains.youtrack.persistent.security.issueSecurity
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.size
import kotlinx.dnq.query.toList
import kotlinx.dnq.toXd
import javax.ws.rs.ClientErrorException
import javax.ws.rs.core.Response
import kotlin.reflect.KProperty1

@RestPublic
open class Issue : DatabaseEntity(), TransactionTracking, EntityContainer<Entity>, CustomFindableDatabaseEntity<Issue>, SecurityContextProviderEntity {
    companion object {
        /**
         * Builds an empty Issue and binds it to the given entity; passing an entity that is not a
         * TransientEntity fails the cast with a ClassCastException.
         */
        fun wrap(issueEntity: Entity): Issue {
            return Issue().apply {
                _setEntity(issueEntity as TransientEntity)
            }
        }

        /**
         * Same search as getFilteredAndParseResult, but it keeps only the issues and drops the
         * parse result; here withTimeTrackingOnly defaults to false.
         */
        fun getFiltered(folders: Iterable<XdIssueFolder>?,
                        filter: String?, useImplicitSort: Boolean,
                        field: String = "query", unresolvedOnly: Boolean,
                        withTimeTrackingOnly: Boolean = false,
                        orderedEntitiesListener: OrderedEntitiesListener? = null): Iterable<Entity> {
            return getFilteredAndParseResult(folders, filter, useImplicitSort, field, unresolvedOnly,
                    withTimeTrackingOnly, orderedEntitiesListener).first
        }

        fun getFilteredAndParseResult(
                folders: Iterable<XdIssueFolder>?,
                filter: String?, useImplicitSort: Boolean,
                field: String = "query", unresolvedOnly: Boolean,
                withTimeTrackingOnly: Boolean,
                orderedEntitiesListener: OrderedEntitiesListener? = null): Pair<Iterable<Entity>, IssuesParseResult> {
            // Folders are put on the search context before parsing, so the parser and the request
            // builder both see the same folder scope and the same user.
            val context = contextFactory.createSearchContext(loggedInUser, orderedEntitiesListener).apply {
                contextFolders = folders
            }

            // A null filter is parsed as an empty query rather than rejected.
            val parseResult = issueSearchParser.parse(folders, filter ?: "", context)
            loggedInUser

            // A parser that reports no error list is treated as having no errors.
            val errors = parseResult.parseErrors?.toList() ?: emptyList()

            // Any parse error aborts the search; the field name (by default "query") goes into the
            // exception so the caller can tie the error to the request field that carried the
            // query.
            if (errors.isNotEmpty()) {
                throw ParseErrorException(errors, context, field,
                        localizer.localizedMsg("Issue.cant_parse_search_query"))
            }

            val builder = requestBuilderFactory
                    .newRequestBuilder(parseResult)
                    .secure()

            // Sorting is considered only for zero or one folder: null folders give size 0 and
            // singleFolder null, one folder gives that folder, and with two or more folders no
            // sort is requested whatever the query says.
            val isSingle = (folders?.size ?: 0) <= 1
            if (isSingle) {
                val singleFolder = folders?.firstOrNull()
                // With implicit sorting, results are sorted unless the query should be ordered by
                // relevance; without it, they are sorted only when the query states its own sort.
                if (useImplicitSort) {
                    if (!parseResult.shouldSortByRelevance(singleFolder)) {
                        builder.sort()
                    }
                } else {
                    if (parseResult.hasExplicitSort(singleFolder, false)) {
                        builder.sort()
                    }
                }
            }

            // Both restriction flags are always passed to the builder, so false values are set
            // explicitly rather than left at builder defaults.
            builder.unresolvedOnly(unresolvedOnly)
            builder.withTimeTrackingOnly(withTimeTrackingOnly)

            return Pair<Iterable<Entity>, IssuesParseResult>(builder.issues().entityIterable, parseResult)
        }

        /**
         * matches needs the whole string to fit, so any id holding at least one ASCII letter, such
         * as "ABC-12", goes straight to the readable-id lookup; a letter-free id such as "2-15" is
         * first tried as an entity id and falls back to the readable-id lookup if that gives null.
         */
        fun issueFromIdOrNull(store: TransientEntityStore, id: String): XdIssue? {
            return when {
                id.matches(Regex(".*[a-zA-Z]+.*")) -> issueByIdProvider.getIssueById(id)
                else -> issueFromEntityIdOrNull(store, id)
                        ?: issueByIdProvider.getIssueById(id)
            }
        }

        /**
         * A malformed id, a removed entity and a read-only transaction all yield null, as does an
         * entity that is not an issue, via the safe cast; threadSession!! throws if the current
         * thread has no session.
         */
        fun issueFromEntityIdOrNull(store: TransientEntityStore, id: String): XdIssue? {
            return try {
                store.threadSession!!.getEntity(PersistentEntityId.toEntityId(id)).toXd() as? XdIssue
            } catch (iae: IllegalArgumentException) {
                null//no such entity
            } catch (bre: EntityRemovedInDatabaseException) {
                null//no such entity
            } catch (rte: ReadonlyTransactionException) {
                null
            }
        }
    }

    val UNDO_TIMEOUT = 120000

    /**
     * The typed issue that almost every delegate below reads; it comes from the entity bound to
     * this wrapper.
     */
    override val xdEntity: XdIssue by entityDelegate()

    var created by long_nullable()
    var updated by long_nullable()
    var resolved by long_nullable()
    var numberInProject by long()
    /**
     * The project is the parent side of Project.issues, so setting it moves the issue between
     * project collections.
     */
    var project: Project? by parent_many(Project::issues)
    var summary by string()
    var deletedTime by long_nullable()
    val hasEmail by boolean()
    val suspiciousEmail by boolean()

    @RestInternal
    var mentionedUsers: MutableCollection<User> by directed_many(User::class.java)
    @RestInternal
    var mentionedIssues: MutableCollection<Issue> by directed_many(Issue::class.java)
    @RestInternal
    open val mentionedArticles: List<DatabaseEntity> by readOnlyDelegate { xdEntity.mentionedArticles.asIterable().map { it.toKt() } }
    @RestInternal
    val allMentions: List<DatabaseEntity> by readOnlyDelegate { xdEntity.allMentionedArticles.plus(xdEntity.allMentionedIssues).asIterable().map { it.toKt() } }
    @RestInternal
    open val mentionedIn: List<MentionedIn> by readOnlyDelegate { mentionedInProviders.loadMentionedInData(xdEntity) }
    /**
     * The description is read through a caching wrapper; updateFrom clears this cache at its end
     * so later reads see the stored value.
     */
    private val descriptionDelegate = CachingTextWrapper<Issue>(simple())
    var description: String? by nullableDelegate { descriptionDelegate }
    var descriptionRange: Range? by nullableDelegate()

    /**
     * Markup is stripped using the current user's profile settings before trimming to 200 with
     * descriptionRange; a null description passes null into trim.
     */
    open val trimmedDescription: String? by readOnlyDelegate {
        descriptionRange.trim(
                description?.let {
                    markupRenderFactory.createBuilder()
                            .contextTextContainer(xdEntity)
                            .useSettingFromCurrentUserProfile()
                            .removeMarkup(xdEntity) },
                200
        )
    }

    /**
     * Renders the full description with the current user's profile settings, unlike
     * trimmedDescription, which strips markup.
     */
    open val wikifiedDescription: String by readOnlyDelegate {
        markupRenderFactory.createBuilder()
                .contextTextContainer(xdEntity)
                .useSettingFromCurrentUserProfile()
                .render(xdEntity)
    }

    var reporter: User? by directed(User::class.java)
    /**
     * Stored under the property name "updatedBy" rather than "updater".
     */
    var updater: User? by directed(User::class.java).`by`("updatedBy")
    var creator: User? by directed(User::class.java)
    var draftOwner: User? by directed(User::class.java)

    var unauthenticatedReporter by boolean()
    @RestInternal
    var convertedFromWiki by boolean()

    /**
     * Reads and writes go through VisibilityDelegate, which receives this issue.
     */
    var visibility: Visibility? by nullableDelegate {
        VisibilityDelegate(this)
    }
    var votes by integer()
    /**
     * Comments are children owned through IssueComment.issue and are served by their own resource
     * factory.
     */
    var comments: MutableCollection<IssueComment> by child_many(IssueComment::class.java, IssueComment::issue).resource(issueCommentsResourceFactory)
    /**
     * The draft comment is a single child resource filtered by the child security filter;
     * updateFrom handles creating, updating and deleting it.
     */
    var draftComment: DraftIssueComment? by nullableDelegate {
        DraftCommentDelegate(this, PropertyMetaData("draftComment",
                ChildEntityResourceFactory<DraftIssueComment, Entity>(), childSecurityFilter()))
    }

    /**
     * Kept in step with the "issues" collection on Tag; TagsCollection receives both property
     * names and this issue.
     */
    var tags: MutableCollection<Tag> by bidir_collection(Tag::class.java, "issues") {
        source: Issue, name, oppositeName, type ->
        TagsCollection(source, name, oppositeName, type, this)
    }

    var reactions: MutableCollection<Reaction> by
    directed_many(Reaction::class.java).resource(IssueReactionsResourceFactory)

    /**
     * Every directed link in the cache becomes one IssueLink, and all of them share one view of
     * this issue.
     */
    open val links: List<IssueLink> by readOnlyDelegate(IssueLinksResourceFactory) {
        val view = IssuesView(xdEntity, Int.MAX_VALUE)
        linkAssociationsCache.allDirectedLinks.map { IssueLinkFromDirected(view, it, this) }.toList()
    }

    open val externalIssue: ExternalIssue? by readOnlyDelegate {
        externalLinksProviders.forIssue(xdEntity)?.let { url -> ExternalIssue(xdEntity, url) }
    }

    open val channel: Channel? by readOnlyDelegate {
        xdEntity.channel?.entity?.let { channelTypeMapping.wrap(it) }
    }

    /**
     * Blank values in the customFields and customFieldsTypes request parameters are dropped, and a
     * list left empty becomes null, so "customFields=" with only blank values acts as if the
     * parameter were absent.
     */
    open val customFields: List<IssueCustomField> by readOnlyDelegate(issueFieldsPlugin.resourceFactory) {
        val requestedNamesOrIds = gapRequest?.getParameterValues("customFields")?.filter { it.isNotBlank() }?.takeIf { it.isNotEmpty() }
        val requestedTypes = gapRequest?.getParameterValues("customFieldsTypes")?.filter { it.isNotBlank() }?.takeIf { it.isNotEmpty() }
        issueFieldsPlugin.getSortedIssueFields(this, requestedNamesOrIds, requestedTypes, onlyVisibleOnListFields)
    }

    @JsonIgnore
    var onlyVisibleOnListFields: Boolean = gapRequest?.getParameter("fieldsVisibleOnList") == "true"

    @RestInternal
    open val usersTyping: List<UserTyping> by readOnlyDelegate(UserTypingResourceFactory) {
        xdEntity.usersTyping
    }.filter { issue: Issue, _ -> issue.canAccess() }

    @RestInternal
    open val sseSubscription: SseSubscription by readOnlyDelegate(IssueSseSubscriptionResourceFactory) {
        IssueSseSubscriptionUpdater(this).doGet()
    }

    @Deprecated("use customFields instead")
    open val fields: List<IssueCustomField> by readOnlyDelegate(issueFieldsPlugin.resourceFactory) {
        customFields
    }

    @RestInternal
    open val messages: List<String> by readOnlyDelegate {
        GapContext.value.getMessages(entity)
    }

    /**
     * Voters are read-only here and watchers editable, but updateFrom forwards changes to both
     * through their own updateFrom.
     */
    open val voters: IssueVoters by readOnlyDelegate(SingleValueResourceFactory()) {
        entity.kt<IssueVoters>()
    }
    open val watchers: IssueWatchers by editableDelegate {
        xdEntity.kt<IssueWatchers>()
    }

    var attachments: MutableCollection<IssueAttachment> by directed_many(IssueAttachment::class.java).resource(IssueAttachmentsResourceFactory)

    // attachments of the issue the current user cannot read
    @RestInternal
    open val hiddenAttachmentsCount: Int by readOnlyDelegate {
        val issue = xdEntity
        val accessibleAttachmentsSize = issue.attachments.asIterable().filterReadAccessible().size
        issue.attachments.size() - accessibleAttachmentsSize
    }

    /**
     * A convenient shortcut to get list of subtasks.
     */
    open val subtasks: IssueLink by editableDelegate {
        val subtask = issueLinkTypeAux.subtask!!
        val link = DirectedLink(subtask, LinkDirection.OUTWARD)
        IssueLink(
                issuesView = SubtasksView(subtask, xdEntity),
                directedLink = link,
                deleteAction = { SubtasksAction(this, link) }
        )
    }.resource(IssueLinkResourceFactory)

    /**
     * Mirrors subtasks with the same link type in the inward direction, so it shows the issue this
     * one is a subtask of.
     */
    open val parent: IssueLink by editableDelegate {
        val subtask = issueLinkTypeAux.subtask!!
        val link = DirectedLink(subtask, LinkDirection.INWARD)
        IssueLink(
                issuesView = ParentView(subtask, xdEntity),
                directedLink = link,
                deleteAction = { ParentAction(this) }
        )
    }.resource(IssueLinkResourceFactory)

    @RestInternal
    open val parentIssue: Issue? by readOnlyDelegate {
        xdEntity.parent?.kt<Issue>()
    }

    @RestInternal
    open val idTrace: List<String> by readOnlyDelegate {
        // Each trace entry becomes "shortName-number", such as "ABC-7", in the order of
        // projectTrace.
        xdEntity.projectTrace.toList().map { it.project.shortName + "-" + it.numberInProject }
    }

    /**
     * Always true regardless of the stored text.
     */
    @Deprecated("Everything is in markdown now. The flag is left for compatibility's sake.")
    @RestInternal
    val usesMarkdown: Boolean = true

    /**
     * Each read builds a fresh IssuePlugins for this issue; the same holds for helpdesk and grazie
     * below.
     */
    open val timeTracking: IssuePlugin? by readOnlyDelegate(SingleValueResourceFactory()) {
        IssuePlugins(this).timeTrackingPlugin()
    }

    open val helpdesk: IssuePlugin? by readOnlyDelegate(SingleValueResourceFactory()) {
        IssuePlugins(this).helpdesk()
    }

    open val grazie: IssuePlugin? by readOnlyDelegate(SingleValueResourceFactory()) {
        IssuePlugins(this).grazie()
    }

    @RestInternal
    open val applicableActions: List<EntityAction> by ActionsDelegate { this to xdEntity.project }

    open val idReadable: String get() = xdEntity.idReadable

    @RestInternal
    open val widgets: Iterable<WidgetView> by readOnlyDelegate(widgetsProvider.resourceFactory) {
        widgetsProvider.getIssueWidgets(this.xdEntity)
    }

    @RestInternal
    var markdownEmbeddings: MutableCollection<IssueWidgetEmbedding> by
    child_many(IssueWidgetEmbedding::class.java, IssueWidgetEmbedding::targetEntity)

    @RestInternal
    var checkboxes: List<CheckBox>? by checkboxes(Issue::description)

    /**
     * An issue counts as a draft exactly while it has a draft owner.
     */
    open val isDraft get() = draftOwner != null

    /**
     * False only for helpdesk projects; canUpdateProperty can still allow visibility changes there
     * when the project's policy grants them.
     */
    open val canUpdateVisibility
        get() = xdEntity.project.type != XdProjectType.HELPDESK

    open val canAddPublicComment
        get() = xdEntity.project.visibilityPolicy.canAddPublicComment(xdEntity)

    /**
     * Without a channel, undo is not offered.
     */
    @RestInternal
    open val canUndoComment get() = xdEntity.channel?.canUndoComment ?: false

    open val commentsCount: Int
        get() = xdEntity.commentsCount

    /**** Issue templates ****/
    @RestInternal
    open val issueTemplateCommands: List<String>
        get() = commandService.createCommandFromIssue(xdEntity).toList()

    @RestInternal
    open val issueTemplateTextFields: List<TextFieldAndValue>?
        get() = templateTextFieldsProvider.getTemplateTextFields(xdEntity)

    @RestInternal
    open val summaryTextSearchResult: TextSearchResult? by readOnlyDelegate {
        getTextSearchResult(
            predefinedFieldSummary,
            xdEntity.summary,
        )
    }

    @RestInternal
    open val descriptionTextSearchResult: TextSearchResult? by readOnlyDelegate {
        getTextSearchResult(
            predefinedFieldDescription,
            xdEntity.description,
        )
    }

    open val pinnedComments: List<IssueComment> by readOnlyDelegate {
        xdEntity.pinnedComments.map { it.kt<IssueComment>() }
    }

    override fun isAccessible(): Boolean =
        security.isAccessible(xdEntity, Operation.READ)

    /**
     * Comment-like properties follow comment permission, watchers need only read access,
     * attachments need create-attachment permission, and any other property falls back to the base
     * rule.
     */
    override fun canUpdateProperty(property: KProperty1<*, *>): Boolean {
        return when (property) {
            Issue::comments, Issue::draftComment, Issue::reactions -> issueCommentSecurity.canComment(xdEntity)
            Issue::watchers -> canAccess()
            Issue::attachments -> issueAttachmentSecurity.canCreateAttachment(xdEntity)
            // Outside helpdesk projects this check always allows visibility changes; in a helpdesk
            // project it depends on the visibility policy for the logged-in user.
            Issue::visibility -> xdEntity.project.type != XdProjectType.HELPDESK
                    || xdEntity.project.visibilityPolicy.hasUpdateAccessToVisibility(loggedInUser)
            else -> super.canUpdateProperty(property)
        }
    }

    override fun canDelete(): Boolean =
        security.isAccessible(xdEntity, Operation.DELETE)

    override fun canUpdate(): Boolean =
        security.isAccessible(xdEntity, Operation.UPDATE)

    fun canTagUntag(tag: Tag) =
        tag.xdEntity.canTagUntagIssue(xdEntity)

    fun canComment() = issueCommentSecurity.canComment(xdEntity)

    @get:JsonIgnore
    val issueId: String
        get() = project!!.shortName + '-'.toString() + this.numberInProject

    @get:JsonIgnore
    override val wrappedEntity: Entity?
        get() = entity

    @JsonIgnore
    open fun getEntityLocalId(): Long {
        return entity.id.localId
    }

    /**
     * Merges only the properties the incoming issue provides: project, then checkboxes (which end
     * the update early), then plain fields, tags, attachments, custom fields, links, comments,
     * draft comment, watchers and voters, and finally the description cache is cleared.
     */
    override fun updateFrom(that: jetbrains.gap.resource.Entity) {
        super.updateFrom(that)
        if (that is Issue) {
            val user = loggedInUser
            if (that.provides(Issue::project)) {
                val updatedProject = Project.find(that.project!!)
                // A project move the user may not make is ignored silently, not rejected.
                if (issueSecurity.canCreateInProject(updatedProject.xdEntity, user)) {
                    project = updatedProject
                }
            }
            // a checkbox change is rejected if it was made against another description
            if (that.provides(Issue::checkboxes)) {
                // A conflict is raised only when a description is supplied alongside the
                // checkboxes and differs from the stored one.
                if (that.provides(Issue::description) && that.description != xdEntity.description) {
                    throw ClientErrorException(Response.Status.CONFLICT)
                }
                apply(that, Issue::checkboxes)
                // Returning here skips all other updates, including the description cache reset at
                // the end.
                return
            }
            apply(that, Issue::summary)
            apply(that, Issue::description)
            apply(that, Issue::visibility)
            applyCollection(that, Issue::tags) { it }
            applyCollection(that, Issue::attachments) { it }
            // When both are sent, the deprecated fields property wins over customFields.
            if (that.provides(Issue::fields)) {
                issueFieldsPlugin.setIssueFields(this, Issue::fields.get(that))
            } else if (that.provides(Issue::customFields)) {
                issueFieldsPlugin.setIssueFields(this, that.customFields)
            }
            // Incoming links only update links that already exist: an id missing from currentLinks
            // makes the !! throw, so links are never created here.
            if (that.provides(Issue::links)) {
                assertCanLink()
                val currentLinks = links.associateBy { it.id }
                for (link in that.links) {
                    currentLinks[link.id]!!.updateFrom(link)
                }
            }
            if (that.provides(Issue::comments)) {
                // ids of existing comments that are absent from the update
                val set = comments.toMutableSet { it.id }
                val canCreate = issueCommentSecurity.canComment(xdEntity)
                that.comments.forEach {
                    if (it.provides(IssueComment::id)) {
                        if (set.contains(it.id)) {
                            set.remove(it.id)
                        }
                        return@forEach
                    }
                    if (canCreate) {
                        comments.add(it.save())
                    }
                }
                // Leftover candidates are deleted only with permission to delete others' comments;
                // otherwise no comment is deleted, even the user's own.
                if (security.hasPermission(user, Permission.DELETE_NOT_OWN_COMMENT, project!!.xdEntity)) {
                    comments.forEach {
                        if (set.contains(it.id)) {
                            it.xdEntity.delete()
                        }
                    }
                }
            }
            // A null draft deletes the current one, a draft sent when none exists is saved as new,
            // and otherwise the existing draft is updated; all three need comment-creation
            // permission.
            if (that.provides(Issue::draftComment)) {
                if (!security.hasPermission(user, Permission.CREATE_COMMENT, project!!.xdEntity)) {
                    throw LocalizedBadRequestException("Issue.you_cant_create_comments")
                }
                val comment = that.draftComment
                if (comment == null) {
                    draftComment?.delete()
                } else if (draftComment == null) {
                    draftComment = comment.save()
                } else {
                    draftComment!!.updateFrom(comment)
                }
            }
            if (that.provides(Issue::watchers)) {
                watchers.updateFrom(that.watchers)
            }
            if (that.provides(Issue::voters)) {
                voters.updateFrom(that.voters)
            }
            // Runs after summary and description may have changed, so trimmedDescription and
            // similar readers do not serve stale text.
            descriptionDelegate.resetCache()
        }
    }

    /**
     * Throws a forbidden error naming the readable issue id when the user may not link this issue.
     */
    fun assertCanLink() {
        if (!issueSecurity.canLink(xdEntity)) {
            throw LocalizedForbiddenException("Issue.no_permission_to_link_issue", issueId)
        }
    }

    /**
     * Lookup uses idReadable, so a readable id or a letter-free entity id both resolve through
     * issueFromIdOrNull.
     */
    override fun customFind(): XdIssue? =
            issueFromIdOrNull(transientEntityStore, idReadable)

    /**
     * The custom lookup applies only when the client sent idReadable without an entity id.
     */
    override fun providesCustomId(): Boolean =
            !provides(Issue::id) &&
                    provides(Issue::idReadable)

    /**
     * Falls back to DummySecurityContext when the provider has no context for this issue.
     */
    override fun provideContext(): SecurityContext =
            issueSecurityContextProvider.getSecurityContext(xdEntity) ?: DummySecurityContext

    /**
     * Runs the text-search finder on one field's text and returns the first result's
     * TextSearchResult, or null when nothing matches.
     */
    private fun getTextSearchResult(
        field: IField,
        text: String?,
    ): TextSearchResult? =
        TextSearchResultFinder(
            field = field,
            text = text,
        ).findSearchResults().firstOrNull()?.textSearchResult
}
