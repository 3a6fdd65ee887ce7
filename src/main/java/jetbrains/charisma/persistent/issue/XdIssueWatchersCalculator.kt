/*
 * Works out, once per instance, which users watch an issue. These are owners of matching watch
 * rules on its tags who may read it, plus owners of a star tag on it. It also finds users who
 * watch or starred other issues in the same duplicate cluster, limited to issues whose watchers
 * the logged-in user may view. The watchers and duplicatesWatchers getters run calculate() on
 * first use. That call fills calculatedWatchers, calculatedDuplicatesWatchers, starrers and
 * duplicateStarrers together. isStarrer and isDuplicateStarrer read those sets, so calculate must
 * run before them.
 */
package jetbrains.charisma.persistent.issue

import java.util.HashMap
import java.util.HashSet

import jetbrains.charisma.main.size
import jetbrains.charisma.persistent.DatabaseUtils
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.persistent.permissions
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.exodus.entitystore.iterate.EntityIdSet
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.exodus.entitystore.util.EntityIdSetFactory
import jetbrains.exodus.query.TreeKeepingEntityIterable
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.watchFolder.RuleType
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.security.issueSecurityService
import jetbrains.youtrack.persistent.tags

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query

internal class XdIssueWatchersCalculator(override val issue: XdIssue) : WatchersCalculator {

    /**
     * A watch rule counts only when RuleType.is accepts its mask against this union of five
     * notification rule types.
     */
    private val mask = (RuleType.NOTIFY_ON_COMMENT_POST.mask
            or RuleType.NOTIFY_ON_ISSUE_UPDATE.mask
            or RuleType.NOTIFY_ON_NEW_ISSUE.mask
            or RuleType.NOTIFY_ON_ISSUE_RESOLVE.mask
            or RuleType.NOTIFY_ON_VOTE.mask)

    /**
     * Null means not yet calculated, and the getters use that to start calculate().
     */
    private var calculatedWatchers: Iterable<XdUser>? = null

    /**
     * Evaluated on first read and then cached, with no synchronization, so it should stay on one
     * thread.
     */
    val accessible: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        //Accessible if watchers of the issue may be viewed
        issueSecurityService.isAccessible(issue.entity, Operation.VIEW_WATCHERS)
    } //Cached value

    private var calculatedDuplicatesWatchers: Map<XdUser, XdIssue>? = null

    /**
     * Persistent ids of the users who own a star tag on this issue; isStarrer needs calculate() to
     * have set it, or the !! throws.
     */
    private var starrers: EntityIdSet? = null
    private var duplicateStarrers: HashSet<XdUser>? = null

    override val size: Int
        get() {
            // -1 signals that nothing has been calculated yet; otherwise, for example, 3 watchers
            // and 2 duplicate watchers give 5.
            return if (isCalculated())
                (calculatedWatchers?.size ?: 0) + (calculatedDuplicatesWatchers?.size ?: 0)
            else
                -1
        }

    override val watchers: Iterable<XdUser>
        get() {
            if (calculatedWatchers == null)
                this.calculate()
            return calculatedWatchers ?: emptyList()
        }

    override val duplicatesWatchers: Map<XdUser, XdIssue>
        get() {
            if (calculatedDuplicatesWatchers == null)
                this.calculate()
            return calculatedDuplicatesWatchers ?: emptyMap()
        }

    override fun isStarrer(user: XdUser): Boolean {
        // starrers holds EntityIds, not XdUser objects, so the user is compared by persistent id.
        return starrers!!.contains(DnqUtils.toPersistentId(user.entity) as EntityId)
    }

    override fun isDuplicateStarrer(user: XdUser): Boolean {
        return duplicateStarrers!!.contains(user)
    }

    override fun isCalculated(): Boolean {
        return calculatedWatchers != null && calculatedDuplicatesWatchers != null
    }

    /**
     * Maps each duplicate-cluster watcher or starrer to the duplicate issue that supplied them; a
     * cluster id of 0 is treated as having no duplicates.
     */
    private fun calculateDuplicateWatchersAndStarrers(txn: PersistentStoreTransaction?): MutableMap<XdUser, XdIssue> {
        val clusterId = issue.duplicateCluster
        if (clusterId == 0L) {
            return HashMap()
        }

        val me = xdLoggedInUser
        // Only duplicates in projects where the logged-in user has VIEW_WATCHERS are considered
        // below.
        val projectsWithWatchers = security.getProjectsUnordered(me, Permission.VIEW_WATCHERS, false)

        // issues of the same duplicate cluster, excluding the current one,
        // and only those whose watchers the current user may view
        val duplicates = permissions.apply(me,
                XdIssue.query(XdIssue::duplicateCluster eq clusterId).exclude(issue),
                projectsWithWatchers)

        val result = jetbrains.exodus.core.dataStructures.hash.HashMap<XdUser, XdIssue>()

        val star = starService.starName

        // star tags attached to any of the duplicates
        val tkei = ((duplicates flatMapDistinct XdIssue::tags) query (XdIssueTag::name eq star)).entityIterable as TreeKeepingEntityIterable
        // An EMPTY source gives an empty set without touching txn; any other source needs a
        // non-null current transaction.
        val source = (tkei.instantiate() as EntityIterableBase).source
        val stars = if (source == EntityIterableBase.EMPTY) EntityIdSetFactory.newSet() else source.toSet(txn!!)

        // The loop variable shadows the issue property, so the helpers receive each duplicate
        // here.
        for (issue in duplicates.asIterable()) {
            addDirectTagWatchers(issue, result)
            // The per-tag star check is skipped when no duplicate carries a star tag.
            if (stars.count() > 0) {
                addDuplicateStarrers(issue, result, stars)
            }
        }
        return result
    }

    private fun addDuplicateStarrers(issue: XdIssue, result: MutableMap<XdUser, XdIssue>, stars: EntityIdSet) {
        for (tag in issue.tags.asIterable()) {
            if (stars.contains(tag.entityId)) {
                val user = tag.owner
                result[user] = issue
                // duplicateStarrers is never null here because calculate() resets it before
                // calling calculateDuplicateWatchersAndStarrers.
                duplicateStarrers!!.add(user)
            }
        }
    }

    /**
     * A user already in result is overwritten, so the last duplicate visited wins.
     */
    private fun addDirectTagWatchers(issue: XdIssue, result: MutableMap<XdUser, XdIssue>) {
        val dups = getIssueTagWatchers(issue)
        for (u in dups) {
            result[u] = issue
        }
    }

    private fun getIssueStarrers(issue: XdIssue, star: String): XdQuery<XdUser> =
            (issue.tags query (XdIssueTag::name eq star)) mapDistinct XdIssueTag::owner

    private fun getIssueTagWatchers(issue: XdIssue) : Iterable<XdUser> {
        val watchRules = issue.tags flatMapDistinct XdIssueTag::watchRules
        val users = HashSet<XdUser>()
        val result = mutableListOf<XdUser>()
        for (rule in watchRules.asIterable()) {
            if (RuleType.`is`(rule.mask, mask)) {
                val owner = rule.owner
                // Each owner is checked only once, even with several matching rules; an owner
                // without READ access is not checked again.
                if (owner !in users) {
                    users += owner
                    if (issueSecurityService.isAccessible(issue.entity, Operation.READ, owner.entity)) {
                        result += owner
                    }
                }
            }
        }
        return result
    }

    private fun calculate() {
        // Must be reset before the duplicate pass, which adds users to it.
        duplicateStarrers = HashSet()

        val watchers = getIssueTagWatchers(issue)
        val originalStarrers = getIssueStarrers(issue, starService.starName)
        val txn = persistentEntityStore.currentTransaction

        starrers = DatabaseUtils.toIdSet(originalStarrers.entityIterable)
        // union removes repeats: tag watchers {A,B} and starrers {B,C} give {A,B,C}.
        calculatedWatchers = watchers.union(originalStarrers.asIterable())
        val duplicatesWatchers = calculateDuplicateWatchersAndStarrers(txn)
        // Tag watchers of this issue are dropped from the duplicate map so they are not reported
        // twice; starrers of this issue are not removed.
        for (user in watchers) {
            duplicatesWatchers.remove(user)
        }
        calculatedDuplicatesWatchers = duplicatesWatchers
    }


}
