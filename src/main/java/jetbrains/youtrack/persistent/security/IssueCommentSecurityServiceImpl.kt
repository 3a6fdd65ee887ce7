/*
 * Decides which issue comments a user may access, as a Spring service built on a generic comment
 * security base. The isAccessible overloads wrap raw entities as comment and user objects and pass
 * them to inherited checks. The overrides supply the base with the comment entity type, project
 * lookup, create permission and a mapping of UPDATE and DELETE to own or not-own variants. Read
 * filtering of comment queries is done here in three tiers, and other operations go to the base
 * class.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.security.FilterCommentsByPermittedGroupsIterable
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.charisma.persistent.queries.asEntityIterable
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.api.security.IssueCommentSecurityService
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.persistent.XdComment
import jetbrains.youtrack.persistent.XdIssueComment

import kotlin.Lazy

import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryEntities

import mu.KLogging

import org.springframework.stereotype.Service

@Service("issueCommentSecurityService")
class IssueCommentSecurityServiceImpl : CommentSecurityService<XdIssueComment, XdProject>(), IssueCommentSecurityService {

    /**
     * Wraps the raw entity as a comment and delegates to the inherited check, whose defaults cover
     * the omitted operation and user.
     */
    override fun isAccessible(comment: Entity): Boolean {
        return isAccessible(comment.toXd<XdComment>())
    }

    override fun isAccessible(comment: Entity, operation: Operation): Boolean {
        return isAccessible(comment.toXd<XdComment>(), operation = operation)
    }

    override fun isAccessible(comment: Entity, operation: Operation, user: Entity): Boolean {
        return isAccessible(comment.toXd<XdComment>(), operation = operation, user = user.toXd<XdUser>())
    }

    /**
     * Fetched from the service locator on every access, not held in a field.
     */
    val queryEngine: YouTrackTransientQueryEngine
        get() {
            val serviceName = "queryEngine"
            return ServiceLocator.getBean(serviceName) as YouTrackTransientQueryEngine
        }

    override val xdEntityType: XdEntityType<XdIssueComment>
        get() = XdIssueComment

    override val createPermission: Permission?
        get() = Permission.CREATE_COMMENT

    override fun getProjectSafe(xdEntity: XdIssueComment): XdProject? {
        return xdEntity.project
    }

    /**
     * `own` is read only for UPDATE and DELETE, so READ never forces its evaluation. For example,
     * DELETE with `own` false becomes DELETE_NOT_OWN.
     */
    override fun normalizeOperation(operation: Operation, own: Lazy<Boolean>): Operation {
        return when (operation) {
            Operation.READ -> operation
            Operation.UPDATE -> if (own.value) operation else Operation.UPDATE_NOT_OWN
            Operation.DELETE -> if (own.value) operation else Operation.DELETE_NOT_OWN
            else -> operation
        }
    }

    override fun filterAccessible(xdEntities: XdQuery<XdIssueComment>, project: XdProject?, operation: Operation, user: XdUser, securityCache: SecurityCache): XdQuery<XdIssueComment> =
            when (operation) {
                Operation.READ -> {
                    when {
                        // The system user is checked first and gets the query unfiltered. A user
                        // with comment read permission gets group-visibility filtering. Anyone
                        // else sees only comments they authored.
                        user.isSystem -> xdEntities
                        user.canReadComments(project, securityCache) -> xdEntities.filterOptimizedByUserGroups(user)
                        else -> xdEntities.query(XdIssueComment::author eq user)
                    }
                }
                else -> super.filterAccessible(xdEntities, project, operation, user, securityCache)
            }

    // Keeps only the comments whose visibility groups permit the given user
    private fun XdQuery<XdIssueComment>.filterOptimizedByUserGroups(user: XdUser): XdQuery<XdIssueComment> {

        // Runs the group filter over this query's entity iterable in the current persistent
        // transaction. The casts fail unless the user entity is transient and the session is a
        // persistent store transaction.
        return XdIssueComment.queryEntities(
                FilterCommentsByPermittedGroupsIterable(
                        user.entity as TransientEntity,
                        DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction,
                        queryEngine,
                        this.entityIterable.asEntityIterable))
    }

    companion object : KLogging()
}
