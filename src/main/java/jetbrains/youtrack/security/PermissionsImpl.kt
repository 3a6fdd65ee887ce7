/*
 * Restricts issue queries and comment lists to what a user may see. Issue filtering turns the
 * user's READ_ISSUE, CREATE_ISSUE and READ_HIDDEN_STUFF project lists into entity-id sets through
 * adjustSet, where null means every project and the shared EMPTY_IDS instance means none. The
 * issue iterable is then wrapped in a FilterPermissionsIterable bound to the current persistent
 * transaction. The public overloads differ only in whether drafts and deleted issues are removed
 * first, so a current DNQ session is needed for all of them.
 */
package jetbrains.youtrack.security

import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.charisma.persistent.queries.asEntityIterable
import jetbrains.charisma.persistent.queries.asXdEntityIdSet
import jetbrains.charisma.persistent.queries.maybeEmpty
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.exodus.query.IterableDecorator
import jetbrains.teamsys.dnq.runtime.queries.QueryOperations
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.Permissions
import jetbrains.youtrack.core.security.Security
import jetbrains.youtrack.core.threadLocal
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import mu.KLogging
import org.springframework.stereotype.Service

@Service("permissions")
@LocalScoped
class PermissionsImpl(val security: Security,
                      val queryEngine: YouTrackTransientQueryEngine) : Permissions {
    override fun apply(user: XdUser, issues: XdQuery<XdIssue>): XdQuery<XdIssue> {
        return apply(user, issues, security.getProjectsUnordered(user, Permission.READ_ISSUE, false))
    }

    /**
     * Drafts and deleted issues are removed here, so the call below passes false to avoid
     * excluding them a second time.
     */
    fun apply(user: XdUser, issues: XdQuery<XdIssue>, permittedProjects: Collection<XdProject>): XdQuery<XdIssue> {
        val filtered = this.excludeDraftsAndDeleted(issues)
        return apply(user, filtered, permittedProjects, setOf(), setOf(), false)
    }

    override fun applyPreserveDraftsAndDeleted(user: XdUser, issues: XdQuery<XdIssue>): XdQuery<XdIssue> {
        val permittedProjects = security.getProjectsUnordered(user, Permission.READ_ISSUE, false)
        return apply(user, issues, permittedProjects, setOf(), setOf(), false)
    }

    override fun excludeDraftsAndDeleted(issues: XdQuery<XdIssue>): XdQuery<XdIssue> {
        return queryEngine.excludeDraftsAndDeleted(issues.entityIterable).asQuery(XdIssue)
    }

    /**
     * Without comment access, only the given comments authored by the user are returned. Full
     * access returns comments unchanged.
     */
    override fun apply(user: XdUser, canReadComments: Boolean, canReadHiddenStuff: Boolean, comments: Iterable<Entity>): Iterable<Entity> {
        if (!canReadComments) {
            return comments.asQuery(XdIssueComment).query(XdIssueComment::author eq user).entityIterable
        } else if (canReadComments && canReadHiddenStuff) {
            return comments
        } else {
            // This branch means comment access without hidden access: the comments go through a
            // filtering iterable built from the user's entity and the current persistent
            // transaction, then become an IssueComment query again.
            val ue = user.entity as TransientEntity
            val txn = DnqUtils.getCurrentPersistentSession() as PersistentStoreTransaction
            return QueryOperations.query("IssueComment",
                    IterableDecorator(FilterCommentsByPermittedGroupsIterable(ue, txn, queryEngine,
                            comments.asEntityIterable, queryEngine.issueCommentType)))
        }
    }

    /**
     * positiveProjects marks projects whose access is enough: if every one is in a permitted list,
     * that list counts as unrestricted. negativeProjects are removed only from the create list.
     */
    fun apply(user: XdUser,
              issues: XdQuery<XdIssue>,
              permittedProjects: Collection<XdProject>,
              positiveProjects: Set<EntityId>,
              negativeProjects: Collection<XdProject>,
              excludeDraftsAndDeleted: Boolean = false): XdQuery<XdIssue> {

        val session = DnqUtils.getCurrentTransientSession()
        // This is an exact count. adjustSet treats a permitted list of exactly this size as access
        // to every project.
        val totalProjectsCount = XdProject.all().size().toLong()
        // read is a var because hidden-access projects are merged into it below.
        var read: EntityIdSet? = adjustSet(permittedProjects, totalProjectsCount, positiveProjects)
        // create is skipped when read is unrestricted and then stays null, which also means
        // unrestricted.
        val create: EntityIdSet? = if (read == null) null else adjustSet(security.getProjectsUnordered(user, Permission.CREATE_ISSUE, false).minus(negativeProjects), totalProjectsCount, positiveProjects)
        // Hidden access counts only in projects the user may also read, hence the intersection
        // with permittedProjects.
        val readHidden: EntityIdSet? = adjustSet(security.getProjectsUnordered(user, Permission.READ_HIDDEN_STUFF, false).intersect(permittedProjects), totalProjectsCount, positiveProjects)
        // This is an identity check, so only sets that are the shared EMPTY_IDS object count as
        // empty; when all three are, no issue can pass.
        if (read === PermissionsImpl.EMPTY_IDS && create === PermissionsImpl.EMPTY_IDS && readHidden === PermissionsImpl.EMPTY_IDS) {
            return XdIssue.emptyQuery()
        }

        // A null readHidden means hidden access to every project, so no permission filter is
        // applied.
        if (readHidden == null) {
            return if (excludeDraftsAndDeleted) this.excludeDraftsAndDeleted(issues) else issues
        }

        if (read != null) {
            // add returns the resulting set, so read is reassigned on each step.
            for (p in readHidden) {
                read = read?.add(p)
            }
        }

        // When requested, drafts and deleted issues are dropped at the iterable level, before the
        // permission filter sees each issue.
        var itr = issues.entityIterable.asEntityIterable
        val txn = session.persistentTransaction as PersistentStoreTransaction
        if (excludeDraftsAndDeleted) {
            itr = ExcludeDraftsAndDeletedIterable(queryEngine, txn, itr)
        }
        val ue = user.entity as TransientEntity
        val result = FilterPermissionsIterable(ue, txn, itr, queryEngine, read, readHidden, create)
        // The persistent result is wrapped back into the transient session so it can be returned
        // as an XdQuery.
        return session.createPersistentEntityIterableWrapper(result).asQuery(XdIssue)
    }

    /**
     * Returns null for no restriction, or otherwise the id set of the given projects. For example,
     * with 5 projects in total, a list of 5 gives null. A list {A,B,C} gives those three ids,
     * unless positiveProjects is non-empty and lies wholly inside it, such as {A}, which again
     * gives null.
     */
    fun adjustSet(projects: Collection<XdProject>, totalProjectsCount: Long, positiveProjects: Set<EntityId>): EntityIdSet? {
        val read: EntityIdSet? = when {
            projects.size == totalProjectsCount.toInt() -> null
            else -> {
                val entityIds = projects.asXdEntityIdSet
                val set : EntityIdSet? = when {
                    positiveProjects.isNotEmpty() -> if (positiveProjects.all { entityIds.contains(it) }) {
                        null
                    } else {
                        entityIds
                    }
                    else -> entityIds
                }
                set.maybeEmpty
            }
        }
        return read
    }

    companion object : KLogging() {
        /**
         * This is the shared marker for no projects, and callers and has() compare against it by
         * identity, not by contents.
         */
        val EMPTY_IDS: EntityIdSet = EntityIdSetFactory.newSet()
        var USE_FAST_EXCLUDE: Boolean by threadLocal(false)
    }
}
