/*
 * Serves an issue's comments as a pluggable child resource and controls how comments are created
 * and looked up. Creating a comment first checks that the caller may comment on the issue and that
 * any author sent with it may too. It then either publishes the draft named by the request's
 * draftId parameter or builds a new comment from the posted fields. Lookup by id treats comments
 * that fail canAccess as missing.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.main.findById
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.plugin.PluggableChildResource
import jetbrains.charisma.plugin.PluggableChildResourceResourceFactory
import jetbrains.charisma.plugin.PluginChildResource
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.gaprest.exception.LocalizedNotFoundException
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.security.issueCommentSecurity
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlin.reflect.KMutableProperty1
import org.springframework.stereotype.Service

@Service
class IssueCommentsResourceFactory : PluggableChildResourceResourceFactory<Issue, IssueComment>(targetType) {
    override fun getPluggableChildResource(
        parent: Issue,
        property: KMutableProperty1<Issue, Collection<IssueComment>>,
        meta: MetaData<Issue, Collection<IssueComment>>,
        pluginResourcesMap: Map<String, PluginChildResource<Issue, IssueComment>?>
    ) = object : PluggableChildResource<Issue, IssueComment>(
        parent, property, meta, pluginResourcesMap
    ) {

        override fun doCreate(entity: IssueComment): IssueComment {
            // Both checks must pass. Otherwise the forbidden error names the parent issue's
            // project.
            return if (issueCommentSecurity.canComment(parent.xdEntity) && authorCanComment(entity)) {
                // With a draftId parameter, that draft becomes the comment. With no request or no
                // such parameter, let yields null and the elvis branch creates a new comment
                // instead.
                gapRequest?.getParameter("draftId")?.let { draftId ->
                    val draft = DraftIssueComment::class.findById(draftId)
                    if (draft != null && draft.canAccess()) {
                        // Only the posted comment's text is applied to the draft.
                        draft.apply(entity, BaseIssueComment::text)
                        // The entity returned by the draft's report() is wrapped and returned as
                        // the created comment.
                        XodusDatabase.wrap(IssueComment::class.java, draft.xdEntity.report().entity)
                    } else {
                        // An unknown draft id and a draft that fails canAccess give the same
                        // not-found error.
                        throw LocalizedNotFoundException("Issue.no_draft_with_id", draftId)
                    }
                } ?: XodusDatabase.wrap(
                    IssueComment::class.java,
                    XdIssueComment.new("", parent.xdEntity, loggedInUser).entity
                ).also {
                    // The new comment starts with empty text and the logged-in user as author. The
                    // posted fields are then applied on top of it.
                    it.updateFrom(entity)
                }
            } else {
                throw LocalizedForbiddenException("Issue.no_permission_to_create_issue_in_project", parent.project!!.name)
            }
        }

        // Only this issue's comments are searched. A match that fails canAccess raises the same
        // not-found error as an unknown id.
        override fun getElementById(id: String): Any = getAll().firstOrNull { it.id == id }?.let {
            if (it.canAccess()) getElementResource(it) else throw elementNotFound(id)
        } ?: throw elementNotFound(id)

        // An author given with the comment must be allowed to comment on the parent issue
        private fun authorCanComment(comment: IssueComment) =
            !comment.provides(IssueComment::author) || comment.author?.let {
                // The check passes when no author is sent, when the author has neither id nor
                // ringId, or when the author cannot be found. A found author passes if they are
                // the logged-in user, or if they are not banned, can read the issue and hold
                // CREATE_COMMENT in its project.
                !it.provides(User::id) && !it.provides(User::ringId) || it.find()?.xdEntity?.let { xdAuthor ->
                    xdAuthor == loggedInUser || !xdAuthor.banned && security.isAccessible(
                        parent.xdEntity,
                        Operation.READ,
                        xdAuthor
                    ) && security.hasPermission(
                        xdAuthor, Permission.CREATE_COMMENT,
                        parent.project?.xdEntity!!
                    )
                } ?: true
            } ?: true
    }
}

private val targetType = IssueComment::class.java

/**
 * Fetches the Spring bean by name each time the property is read.
 */
val issueCommentsResourceFactory
    get() = ServiceLocator.getBean("issueCommentsResourceFactory") as IssueCommentsResourceFactory
