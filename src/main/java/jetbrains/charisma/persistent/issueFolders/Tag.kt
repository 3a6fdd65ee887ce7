/*
 * Exposes an issue tag as a watch-folder resource backed by an XdIssueTag entity, with each REST
 * property served by a delegate. Adding or removing issues goes through a many-to-many link
 * wrapper that checks tag rights per issue, and clearing checks rights on the tag and on every
 * affected issue. Full updates apply color, then the superclass fields, sharing settings, the
 * untag flag and the issue list. Limited updates can reassign the owner only for callers with
 * user-update permission. Deletion is handed to a job instead of removing the entity here.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.parser.queryBuilderProvider
import jetbrains.charisma.persistence.customfields.FieldColorDelegate
import jetbrains.charisma.persistence.customfields.FieldStyle
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.reportedIssuesChildFilter
import jetbrains.charisma.persistent.sortOrder.IssueTagIssueOrder
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.IssueFieldAccess
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntitiesManyToMany
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.BidirFromManyWrapper
import jetbrains.youtrack.gaprest.db.helpers.bidir_collection
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.job.XdDeleteTagUserJob
import jetbrains.youtrack.persistent.security.issueSecurity
import jetbrains.youtrack.persistent.security.tagSecurity
import jetbrains.youtrack.persistent.tags

@RestPublic
open class Tag : WatchFolder() {
    private val xdEntityDelegate = entityDelegate<XdIssueTag>()
    /**
     * The link to issues is the inverse of Issue.tags, so changes stay consistent on both sides,
     * and reads are narrowed by reportedIssuesChildFilter().
     */
    private val issuesDelegate = bidir_collection(Issue::class.java, Issue::tags.name) { source, name, oppositeName, type ->
        object : LinkDatabaseEntitiesManyToMany<Tag, Issue>(source, name, oppositeName, type) {
            override fun add(element: Issue): Boolean {
                // The check runs per issue before the link changes, so a refused issue throws and
                // leaves the link untouched.
                if (!element.canTagUntag(source)) {
                    throw LocalizedForbiddenException("IssueTag.cant_add_tag_to_issue")
                }
                return super.add(element)
            }

            override fun remove(element: Issue): Boolean {
                if (!element.canTagUntag(source)) {
                    throw LocalizedForbiddenException("IssueTag.cant_remove_tag_from_issue")
                }
                return super.remove(element)
            }

            // Without update rights on the tag, clearing is allowed only for issues whose private fields may be updated
            override fun removeAll(elements: Collection<Issue>): Boolean {
                return when {
                    this@Tag.canUpdate() -> super.removeAll(elements)
                    // all() is true for an empty collection, so clearing nothing needs only access
                    // to the tag.
                    this@Tag.canAccess() && elements.all { issueSecurity.canUpdateFields(it.xdEntity, IssueFieldAccess.PRIVATE) } -> super.removeAll(elements)
                    else -> throw LocalizedForbiddenException("IssueTag.cant_clear_issues_from_tag")
                }
            }

        }
    }.filter(reportedIssuesChildFilter())

    private val ownerDelegate = nullableDelegate { BidirFromManyWrapper<Tag, User>(User::class.java, User::tags.name, LinkMetaData(null, ChildLinkResourceFactory())) }
    private val colorDelegate = delegate { FieldColorDelegate(XdIssueTag::cssClass.name) }
    private val tagSharingSettingsDelegate = editableDelegate { XodusDatabase.wrap(TagSharingSettings::class.java, entity) }
    private val untagOnResolveDelegate = boolean()
    /**
     * The value comes from tagSecurity.canUse, and the filter predicate holds only for tags whose
     * permissionBasedTagAccess is false.
     */
    private val isUsableDelegate = readOnlyDelegate { tagSecurity.canUse(xdEntity) }.filter { tag: Tag, _ -> !tag.xdEntity.permissionBasedTagAccess }

    override val xdEntity: XdIssueTag by xdEntityDelegate
    @get:JsonIgnore
    override val notificationsRules: Iterable<RuleType> = RuleType.tagsRuleTypes
    override var issues: Collection<Issue> by issuesDelegate

    override var owner: User? by ownerDelegate
    var color: FieldStyle by colorDelegate
    open val tagSharingSettings: TagSharingSettings by tagSharingSettingsDelegate
    var untagOnResolve: Boolean by untagOnResolveDelegate

    override fun getOrder(folder: IssueFolder, subQuery: String?): IssueTagIssueOrder = IssueTagIssueOrder(folder, subQuery)
    open val isUsable: Boolean by isUsableDelegate

    @RestInternal
    override val query: String?
        get() = queryBuilderProvider.createBuilder().appendTag(xdEntity).toQuery()

    @RestInternal
    override val fqFolderId: String
        get() = "\$t\$-$folderId"
    @RestInternal
    override val isShareable: Boolean
        get() = tagSecurity.canShare(xdEntity)
    @get:JsonIgnore
    override val urlPrefix: String
        get() = "tag"

    override fun doUpdateFrom(that: jetbrains.gap.resource.Entity) {
        // Color is applied before the superclass update, and the lambda saves the resulting color.
        apply(that, Tag::color) { it.color.save() }
        super.doUpdateFrom(that)
        // Sharing settings are changed in place through updateFrom, and only when the incoming tag
        // supplies them.
        if (that.provides(Tag::tagSharingSettings)) {
            tagSharingSettings.updateFrom((that as Tag).tagSharingSettings)
        }
        apply(that, Tag::untagOnResolve)
        // Incoming issues are mapped through find() so the list holds stored issues rather than
        // the request's copies.
        applyCollection(that, Tag::issues) { tag ->
            tag.issues.map { it.find() }
        }
    }

    override fun delete() {
        // The job gets this tag's entity, and onCreate is called right after it is built.
        XdDeleteTagUserJob.new {
            tag = xdEntity
        }.onCreate()
    }

    override fun updateFromLimited(that: jetbrains.gap.resource.Entity): Boolean {
        var overrideOwner = false
        if (that.provides(Tag::owner)) {
            val me = loggedInUser
            // Without UPDATE_USER the supplied owner is silently ignored and overrideOwner stays
            // false.
            if (security.hasPermission(me, Permission.UPDATE_USER)) {
                // The !! throws if the request names the owner property but gives it a null value.
                owner = User.find((that as Tag).owner!!)
                overrideOwner = true
            }
        }

        // A new tag whose owner was not set explicitly is added to the logged-in user's tags,
        // which is the same User.tags link that owner uses.
        if (!overrideOwner && entity.isNew) {
            loggedInUser.tags.add(xdEntity)
        }

        // The owner handling runs first, and the superclass then applies the remaining limited
        // fields and supplies the result.
        return super.updateFromLimited(that)
    }
}
