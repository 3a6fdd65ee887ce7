/*
 * Builds DNQ queries over issues and comments that are cut down to what a user may read.
 * applyReadPermissions sorts the projects where comments are readable into those that also allow
 * hidden content and those that do not. It takes comments of the first group as they are and
 * passes comments of the second group through a CommentSecurityService group filter, then
 * intersects the union with the receiver query. The commentedIssues and issuesWithReactedComments
 * properties gather comments by author or by reaction, check them against the logged-in user's
 * permissions and map them to their distinct parent entities.
 */
package jetbrains.youtrack.persistent.filter

import java.util.HashSet

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.iterate.EntitiesOfTypeIterable
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.query.LinkEqual
import jetbrains.exodus.query.LinkNotNull
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.XdComment
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.persistent.asQuery
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.filterReadAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.security.CommentSecurityService
import jetbrains.youtrack.persistent.security.issueCommentSecurity
import jetbrains.youtrack.security.FilterCommentsByPermittedGroupsIterable
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlin.reflect.KProperty1

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.query.union
import kotlinx.dnq.query.unionEach

/**
 * Read from a JVM system property and set to 20 when the property is absent or not an integer.
 * Groups with more members than this fetch comments with one findLinks query instead of one query
 * per member.
 */
private val MAX_USERS_HANDLED_BY_QUERY = Integer.getInteger("youtrack.search.maxCommentedByUsersByQuery", 20)

private val queryEngine: YouTrackTransientQueryEngine
    get() = ServiceLocator.getBean("queryEngine") as YouTrackTransientQueryEngine

val issuesWithAttachments: XdQuery<XdIssue>
    get() = XdIssue.query(LinkNotNull("attachments"))

/**
 * Issue-comment form, fixed to READ_COMMENT and the issue comment security service.
 */
fun XdQuery<XdIssueComment>.applyReadPermissions(user: XdUser): XdQuery<XdIssueComment> {
    return applyReadPermissions(user, Permission.READ_COMMENT, XdIssueComment, issueCommentSecurity)
}

/**
 * Example: READ_COMMENT in {A, B, C} and READ_HIDDEN_STUFF in {B, D} gives hidden {B} and
 * read-only {A, C}; D is dropped because its comments are not readable at all.
 */
fun <T : XdComment> XdQuery<out T>.applyReadPermissions(user: XdUser, readCommentPermission: Permission, commentEntityType: XdEntityType<out T>, securityService: CommentSecurityService<T>): XdQuery<T> {
    val readCommentAllowedProjects = security.getProjectsUnordered(user, readCommentPermission, false)
    val hiddenStuffPermittedProjects = security.getProjectsUnordered(user, Permission.READ_HIDDEN_STUFF, false)
    val hiddenCommentAllowedProjects: Set<XdProject>
    val onlyReadCommentAllowedProjects: Collection<XdProject>
    // With no hidden-stuff projects the split is skipped and every readable project goes through
    // the group filter.
    if (hiddenStuffPermittedProjects.isEmpty()) {
        hiddenCommentAllowedProjects = emptySet()
        onlyReadCommentAllowedProjects = readCommentAllowedProjects
    } else {
        val hidden = HashSet<XdProject>()
        val onlyRead = HashSet<XdProject>()
        readCommentAllowedProjects.forEach {
            if (hiddenStuffPermittedProjects.contains(it)) {
                hidden.add(it)
            } else {
                onlyRead.add(it)
            }
        }
        hiddenCommentAllowedProjects = hidden
        onlyReadCommentAllowedProjects = onlyRead
    }

    // When the receiver is exactly an author-equals-this-user query, the user's own comments are
    // added whatever their project permissions.
    var result: XdQuery<T> =
        if (user.entityId == authorOfQuery) {
            commentEntityType.query(XdIssueComment::author eq user)
        } else commentEntityType.emptyQuery()
    if (hiddenCommentAllowedProjects.isNotEmpty()) {
        result = result union gatherCommentsOfProjects(hiddenCommentAllowedProjects, commentEntityType)
    }
    if (onlyReadCommentAllowedProjects.isNotEmpty()) {
        val comments = gatherCommentsOfProjects(onlyReadCommentAllowedProjects, commentEntityType)
        val permittedComments = securityService.filterOptimizedByUserGroups(comments, user)
        result = result union permittedComments
    }
    // If the combined result is a group filter over all comments of the type, the receiver is
    // checked entity by entity with filterReadAccessible instead of being intersected.
    return if (isFilterCommentsByPermittedGroupsForGetAllQuery(result)) {
        this.asSequence().filterReadAccessible().asQuery(this@applyReadPermissions.entityType)
    } else {
        result intersect this
    }
}

/**
 * One query per project, joined by union; the callers here pass only non-empty collections.
 */
private fun <T : XdComment> gatherCommentsOfProjects(projects: Collection<XdProject>, commentEntityType: XdEntityType<out T>): XdQuery<T> {
    return projects.unionEach(commentEntityType) {
        commentEntityType.query(XdComment::project eq it)
    }
}

/**
 * Comments authored by this user, limited to what the logged-in user may read unless the two are
 * the same user.
 */
val XdUser.commentedIssues: XdQuery<XdIssue>
    get() = filterIssuesByComments(this, XdIssueComment.query(XdIssueComment::author eq this))

val XdUserGroup.commentedIssues: XdQuery<XdIssue>
    get() = getCommentedEntities(XdIssue, XdIssueComment, Permission.READ_COMMENT, XdIssueComment::issue, issueCommentSecurity)

fun <T : XdEntity, C : XdComment> XdUserGroup.getCommentedEntities(entityType: XdEntityType<out T>, commentEntityType: XdEntityType<out C>, readCommentPermission: Permission, parentProperty: KProperty1<C, out T?>, securityService: CommentSecurityService<C>): XdQuery<T> {
    // The all-users group skips the member lookup and the permission check and returns every
    // entity that has a non-null comments link.
    if (this.allUsersGroup) {
        return entityType.query(LinkNotNull("comments"))
    } else {
        val users = this.users
        val comments: XdQuery<C> = with(users.toList()) {
            // With the default limit, a group of 25 users takes the findLinks branch, while a
            // group of 20 builds a union of 20 author queries.
            if (size > MAX_USERS_HANDLED_BY_QUERY) {
                // For large groups, look up the comments of all members in one link query
                DnqUtils.getCurrentTransientSession().createPersistentEntityIterableWrapper(((commentEntityType.all().entityIterable as TreeKeepingEntityIterable).instantiate() as EntityIterableBase).source.findLinks(users.entityIterable as EntityIterable, "author")).asQuery(commentEntityType)
            } else {
                var commentsQuery: XdQuery<C> = commentEntityType.emptyQuery()
                forEach {
                    commentsQuery = commentsQuery union commentEntityType.query(XdComment::author eq it)
                }
                commentsQuery
            }
        }

        // Permissions are those of the logged-in user, not of the group members; the surviving
        // comments are mapped to distinct parents through parentProperty.
        return comments
            .applyReadPermissions(loggedInUser, readCommentPermission, commentEntityType, securityService)
            .mapDistinct(parentProperty)
    }
}

val XdUser.issuesWithReactedComments: XdQuery<XdIssue>
    get() {
        val userReactions = XdReaction.query(XdReaction::author eq this).asIterable()
        // Each reaction by this user adds one union term that matches the comments holding that
        // reaction.
        val comments = userReactions.fold(XdIssueComment.emptyQuery()) { queryX: XdQuery<XdIssueComment>, reaction -> queryX union XdIssueComment.query(XdIssueComment::reactions contains reaction) }
        return filterIssuesByComments(this, comments)
    }

private fun filterIssuesByComments(user: XdUser, comments: XdQuery<XdIssueComment>): XdQuery<XdIssue> {
    val currentUser = loggedInUser
    // No permission filter is applied when the user asked about is the logged-in user; for anyone
    // else the comments are cut down to what the logged-in user may read.
    val result = if (user == currentUser) comments else comments.applyReadPermissions(currentUser)
    return result.mapDistinct(XdIssueComment::issue)
}

/**
 * Gives the target id only when the whole query tree is a single LinkEqual on "author"; a query
 * that combines it with other conditions yields null.
 */
private val XdQuery<out XdComment>.authorOfQuery: EntityId?
    get() {
        this.entityIterable.let {
            if (it is TreeKeepingEntityIterable) {
                it.tree.let {
                    if (it is LinkEqual && it.name == "author") {
                        return it.toId
                    }
                }
            }
            return null
        }
    }

/**
 * True only when the iterable's source is a group-permission filter that wraps every entity of one
 * type.
 */
private fun isFilterCommentsByPermittedGroupsForGetAllQuery(query: XdQuery<out XdComment>): Boolean {
    query.entityIterable.let {
        if (it is EntityIterableBase) {
            it.source.let {
                if (it is FilterCommentsByPermittedGroupsIterable) {
                    return it.sourceIterable is EntitiesOfTypeIterable
                }
            }
        }
        return false
    }
}
