/*
 * Supplies the REST sub-resource for an issue's comments, backed by a Xodus child entity sequence.
 * Creating a comment requires comment permission on the parent issue. If the request carries a
 * draftId, the matching draft is published through report() and its entity is returned instead of
 * the posted body. Lookup by id scans the issue's comments and hides any the caller cannot access.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.main.findById
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.gaprest.exception.LocalizedNotFoundException
import jetbrains.youtrack.gaprest.filters.gapRequest
import kotlin.reflect.KMutableProperty1

object IssueComments : ChildEntitySequenceResourceFactory<Issue, IssueComment>(IssueComment::class.java) {

    override fun getSubResourceForEntity(parent: Issue,
                                         property: KMutableProperty1<Issue, Collection<IssueComment>>,
                                         meta: MetaData<Issue, Collection<IssueComment>>): Any = object : XodusChildEntitySequenceResource<Issue, IssueComment>(parent, property, meta, targetType) {
        override fun doCreate(entity: IssueComment): IssueComment {
            if (parent.canComment()) {
                // With no current request or no draftId parameter, the posted entity is created
                // normally through the superclass.
                gapRequest?.getParameter("draftId")?.let { draftId ->
                    val draft = findById(DraftIssueComment::class, draftId)
                    // An absent draft and an inaccessible one raise the same not-found error, so
                    // the two cases look identical to the caller.
                    if (draft == null || !draft.canAccess()) {
                        throw LocalizedNotFoundException("Issue.no_draft_with_id", draftId)
                    }
                    return XodusDatabase.wrap(
                            IssueComment::class.java,
                            draft.xdEntity.report().entity
                    )
                }
                return super.doCreate(entity)
            }
            // This is reached only when canComment is false. The project name fills the localized
            // message, and the non-null assertion throws if the issue has no project.
            throw LocalizedForbiddenException("Issue.no_permission_to_create_issue_in_project", parent.project!!.name)
        }

        override fun getElementById(id: String): Any {
            // Linear scan over every comment of the issue, so the cost grows with the comment
            // count.
            val comment = getAll().find { it.id == id } ?: throw elementNotFound(id)
            // Comments the caller cannot access are reported as not found rather than forbidden.
            if (!comment.canAccess()) {
                throw elementNotFound(id)
            }
            return getElementResource(comment)
        }
    }
}
