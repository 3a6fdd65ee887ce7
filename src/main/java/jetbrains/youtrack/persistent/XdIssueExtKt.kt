/*
 * Adds persisted links, properties and helper functions to issues, and some to comments and
 * articles, for use by workflows and plugins. Voting runs through canVote and canUnvote, which
 * gate addVote and removeVote; those two keep the voters link and the votes counter changing
 * together. hasVote widens its check to the whole duplicate cluster when the issue is a duplicate
 * root. Tag helpers find tags by name and filter them by the current user's access. Link-based
 * properties resolve their link types through issueLinkTypeAux, and the cacheable properties read
 * through getCachedValue using keys built from the entity's local id.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.links.getLinkedIssues
import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.permissions
import jetbrains.youtrack.api.events.IEventIssueListener
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.persistent.article.XdBaseArticle
import jetbrains.charisma.persistent.getCachedValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProjectType
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.security.issueSecurity
import jetbrains.youtrack.service.issueDuplicateService
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdNullableLongProp

/**
 * Plugins can read and write voters, but workflows can only read them. Deleting the issue clears
 * the links, and deleting a user who is still a voter fails.
 */
@ApiProperty(
    access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW), ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
@ApiDoc("Users who voted for the issue.")
@ApiSince("2020.5")
val XdIssue.voters by xdLink0_N(XdUser::votedIssues,
    onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.FAIL)

/**
 * A null user makes this a no-op. The system user stamps the issue only while
 * issueUpdateBySystemUserEnabled is on. The time comes from the event listener bean, and updated
 * and updatedBy are always set together.
 */
fun XdIssue.doUpdate(currentUser: XdUser?) {
    if (currentUser == null) return
    if (!currentUser.isSystem || issueUpdateBySystemUserEnabled.isOn) {
        val eventIssueListener =
            ServiceLocator.getBean("eventIssueListener") as IEventIssueListener
        updated = eventIssueListener.getCurrentTime()
        updatedBy = currentUser
    }
}

/**
 * The !! throws if the subtask link type is not available. Issues that are drafts (non-null
 * draftOwner) or marked deleted are filtered out. An empty link set returns emptyQuery without
 * running the filter.
 */
val XdIssue.subtasks: XdQuery<XdIssue>
    get() {
        val subtask = issueLinkTypeAux.subtask!!
        val result = getLinkedIssues(subtask.getDirectedLink(LinkDirection.OUTWARD))
        return if (result.isEmpty) XdIssue.emptyQuery()
        else
            result.query(XdIssue::draftOwner eq null and (XdIssue::deleted ne true))
    }

/**
 * Follows the duplicate link type inward and returns the first linked issue, or null if there is
 * none. Unlike subtasks, drafts and deleted issues are not filtered out.
 */
val XdIssue.duplicates: XdIssue?
    get() {
        val duplicate = issueLinkTypeAux.duplicate!!
        return getLinkedIssues(duplicate.getDirectedLink(LinkDirection.INWARD)).firstOrNull()
    }

/**
 * Each key contains the issue's local id, so every issue gets its own cache entry. The lambda
 * reads draftOwner only when the cache has no value for that key.
 */
val XdIssue.cacheableDraftOwner: XdUser?
    get() = getCachedValue("issueDraftOwner${entityId.localId}") { draftOwner } as XdUser?

val XdIssue.cacheableDeleted: Boolean
    get() = (getCachedValue("issueDeleted${entityId.localId}") { deleted }) as Boolean? ?: false

/**
 * Guests and help desk projects cannot unvote. The user must also pass hasVote, which can be true
 * through the duplicate cluster even when the user is not in this issue's voters.
 */
fun XdIssue.canUnvote(user: XdUser = loggedInUser): Boolean {
    return !user.isGuest && hasVote(user) && project.type != XdProjectType.HELPDESK
}

/**
 * The reporter cannot vote for their own issue. Guests, users who already pass hasVote, and help
 * desk projects are also blocked.
 */
fun XdIssue.canVote(user: XdUser = loggedInUser): Boolean {
    return user != reporter && !user.isGuest && !hasVote(user) && project.type != XdProjectType.HELPDESK
}

fun XdIssue.hasVote(voter: XdUser = loggedInUser): Boolean {
    // For a duplicate root, the user counts as having voted if any issue in the duplicate cluster
    // has them as reporter or voter. For example, a user who reported a duplicate of this root
    // gets true, so canVote refuses them.
    return if (issueDuplicateService.isDuplicateRoot(this)) {
        XdIssue.query(XdIssue::reporter eq voter or (XdIssue::voters contains voter)).intersect(issueDuplicateService.getDuplicateCluster(this)).isNotEmpty
    } else voters.contains(voter)
}

fun XdIssue.addVote(voter: XdUser = loggedInUser) {
    // When canVote is false this does nothing. Otherwise the link and the counter both move by
    // one.
    if (canVote(voter)) {
        voters.add(voter)
        votes++
    }
}

fun XdIssue.removeVote(voter: XdUser = loggedInUser) {
    // The contains check is needed because canUnvote can pass on cluster-wide votes alone. Without
    // it, votes would be decremented even though no voters link was removed.
    if (canUnvote(voter) && voters.contains(voter)) {
        voters.remove(voter)
        votes--
    }
}

/**
 * Workflows can read and write tags. Deleting a tag that is still attached to an issue fails.
 */
@ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.RW)])
@ApiDoc("The list of tags that are attached to an issue.")
val XdIssue.tags by xdLink0_N(XdIssueTag::issues,
    onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.FAIL)

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("Checks whether the specified tag is attached to an issue.")
@ApiDocReturns("If the specified tag is attached to the issue, returns `true`.")
fun XdIssue.hasTag(
    @ApiDoc("The name of the tag to check for the issue.")
    tagName: String
): Boolean {
    // A tag with this name must be attached, and at least one such tag must be readable by the
    // current user. Tags with the same name that the user cannot read do not count.
    return tags.query(XdIssueTag::name eq tagName).asSequence().any { it.isAccessible(Operation.READ) }
}

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("\nAdds a tag with the specified name to an issue. YouTrack adds the first matching tag that is visible to the current user.\nIf a match is not found, a new private tag is created for the current user.\nWhen you use this method to add the star tag to an issue, the current user is added to the list of watchers.\nTo add a tag that is not visible to the current user, use the `applyCommand` method instead.\nUse \"add tag [tagName]\" for the command parameter and specify the login for the owner of the tag in the `runAs` parameter.\n" +
        "        |@example\n" +
        "        |issue.addTag('doit');\n")
@ApiDocReturns("The tag that has been added to the issue.")
fun XdIssue.addTag(
    @ApiDoc("The name of the tag to add to the issue.")
    name: String
): XdIssueTag? {
    // Delegates to the overload that takes a user, passing the logged-in user.
    return addTag(name, loggedInUser)
}

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("\nRemoves a tag with the specified name from an issue. If the specified tag is not attached to the issue, nothing happens.\nThis method first searches through tags owned by the current user, then through all other visible tags.\nTo remove a tag that is not visible to the current user, use the `applyCommand` method instead.\nUse \"remove tag [tagName]\" for the command parameter and specify the login for the owner of the tag in the `runAs` parameter.\n" +
        "        |@example\n" +
        "        |issue.removeTag('waiting for reply');\n")
@ApiDocReturns("The tag that has been removed from the issue.")
fun XdIssue.removeTag(
    @ApiDoc("The name of the tag to remove from the issue.")
    name: String
): XdIssueTag? {
    val ownedTags = tags.query(XdIssueTag::name eq name and (XdIssueTag::owner eq loggedInUser))
    // Tags of the current user win; otherwise the first tag the user may untag
    val targetTag = if (ownedTags.isNotEmpty) ownedTags.first() else tags.query(XdIssueTag::name eq name).asIterable().
        firstOrNull { it.canTagUntagIssue(this) }
    // Inside apply, this refers to the tag, so the issue is passed explicitly. The function
    // returns the tag it untagged, or null when no matching tag was found.
    return targetTag?.apply { untagIssue(this@removeTag)
    }
}

/**
 * Comments are owned children of the issue, so they belong to it rather than being shared links.
 */
@ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R), ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
@ApiDoc("A list of comments for the issue.")
val XdIssue.comments by xdChildren0_N(XdIssueComment::issue)

/**
 * Deleting the issue cascades to its attachments. Deleting an attachment only clears it from this
 * set.
 */
@ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW)])
@ApiDoc("The set of attachments that are attached to the issue.")
val XdIssue.attachments by xdLink0_N(XdIssueAttachment,
    onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

/**
 * This is the issue's side of the attachment link named embeddedIntoDocument. Deleting either end
 * only clears the link.
 */
val XdIssue.embeddedAttachments by xdLink0_N(XdIssueAttachment::embeddedIntoDocument,
    onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

val XdBaseIssueComment.embeddedAttachments by xdLink0_N(XdIssueAttachment::embeddedIntoComments,
    onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

var XdIssue.totalAttachmentSize by xdLongProp()

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("\nThe set of comments that are edited in the current transaction.\n" +
        "Comments that are added and removed are not considered to be edited.\n" +
        "Instead, these are represented by the `issue.comments.added` and `issue.comments.removed` properties.\n")
fun XdIssue.getEditedComments(): Iterable<XdIssueComment> {
    val user = loggedInUser
    // Comments are first narrowed to those the user may read. The two permission flags are passed
    // in for READ_COMMENT and READ_HIDDEN_STUFF on the issue's project.
    return permissions.apply(user,
        security.hasPermission(user, Permission.READ_COMMENT, project),
        security.hasPermission(user, Permission.READ_HIDDEN_STUFF, project),
        comments.entityIterable).asQuery(XdIssueComment).asIterable().filter {
        // New comments are excluded. A comment counts as edited if any property other than deleted
        // changed, or if deleted changed and is now false, meaning it was restored. A comment that
        // was only soft-deleted is not included.
        !it.isNew && (it.hasChangesExcept(listOf(XdIssueComment::deleted)) || it.hasChanges(XdIssueComment::deleted) && !it.deleted)
    }
}

var XdIssue.lastCommented by xdNullableLongProp()

/**
 * The check is delegated to issueSecurity, and the user defaults to the logged-in user.
 */
fun XdIssue.isAccessible(operation: Operation, user: XdUser = loggedInUser) = issueSecurity.isAccessible(this, operation, user)

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiSince("2023.1")
@ApiDoc("Checks whether the specified tag is attached to the article.")
@ApiDocReturns("If the specified tag is attached to the article, returns `true`.")
fun XdBaseArticle.hasTag(
    @ApiDoc("The name of the tag to check for the article.")
    tagName: String
): Boolean {
    // Uses the same rule as the issue version: a tag with this name must be attached to the
    // article and readable by the current user.
    return tags.query(XdIssueTag::name eq tagName).asSequence().any { it.isAccessible(Operation.READ) }
}
