/*
 * Caches per-request data for issue processing on the current request, under the class name, so a
 * request has one instance. get() creates the holder lazily, while dontCreate only returns an
 * existing holder that is not disabled. On construction it captures the logged-in user and that
 * user's profile time zone, locale and date format. It also keeps per-issue markers keyed by
 * entityLocalId and an optional map of watch rules by folder.
 */
package jetbrains.charisma.watchfolder

import java.util.Locale

import jetbrains.charisma.service.userProfileService
import jetbrains.exodus.core.dataStructures.hash.HashMap
import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.core.dataStructures.hash.LongHashSet
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.XdWatchFolder
import jetbrains.youtrack.persistent.XdWatchRule
import jetbrains.youtrack.spring.controller.BaseApplication

import org.joda.time.DateTimeZone

class IssueRequestDataHolder private constructor() {
    /**
     * Keyed by the root issue's entityLocalId; setting a cluster again for the same root replaces
     * the earlier one.
     */
    private val duplicateClustersUnflushed: LongHashMap<Any> = LongHashMap()
    private val votesRecounted: LongHashSet = LongHashSet()
    /**
     * Null until initWatchRules runs, so an uninitialised map can be told apart from an empty one
     * through watchRulesInited.
     */
    private var watchFoldersToWatchRules: MutableMap<XdWatchFolder, XdWatchRule>? = null

    var disabled = false
        set(value) {
            field = value
        }

    /**
     * me and timeZone are fixed at the first get() in a request, so later profile changes are not
     * seen; locale and dateFieldFormat can be reassigned.
     */
    val me: XdUser
    val timeZone: DateTimeZone
    var locale: Locale
    var dateFieldFormat: String?

    init {
        me = loggedInUser
        val userProfile = userProfileService.getGeneralUserProfile(me)
        timeZone = userProfile.timeZone
        dateFieldFormat = userProfile.dateFieldFormat
        locale = userProfile.locale
    }

    fun getDuplicateClusterUnflushed(root: XdIssue): Any? {
        return duplicateClustersUnflushed[root.entityLocalId]
    }

    fun setDuplicateClusterUnflushed(root: XdIssue, cluster: Any) {
        duplicateClustersUnflushed.put(root.entityLocalId, cluster)
    }

    fun areVotesRecountedFor(issue: XdIssue): Boolean {
        return votesRecounted.contains(issue.entityLocalId)
    }

    fun votesRecountedFor(issue: XdIssue) {
        votesRecounted.add(issue.entityLocalId)
    }

    fun watchRulesInited(): Boolean {
        return watchFoldersToWatchRules != null
    }

    fun initWatchRules() {
        watchFoldersToWatchRules = HashMap()
    }

    /**
     * Silently dropped if initWatchRules was not called; one rule is kept per folder, and the last
     * one set wins.
     */
    fun setWatchRuleByWatchFolder(rule: XdWatchRule) {
        if (watchFoldersToWatchRules != null) {
            watchFoldersToWatchRules!!.put(rule.watchFolder, rule)
        }
    }

    /**
     * Returns null both before initialisation and for a folder with no rule, so callers check
     * watchRulesInited to tell these apart.
     */
    fun getWatchRuleByWatchFolder(folder: XdWatchFolder): XdWatchRule? {
        return if (watchFoldersToWatchRules != null) watchFoldersToWatchRules!![folder] else null
    }

    companion object {
        private val NAME = IssueRequestDataHolder::class.java.getName()

        /**
         * Null outside request processing; otherwise the first call builds the holder, reading the
         * user profile, and later calls return the same instance even when it is disabled.
         */
        fun get(): IssueRequestDataHolder? {
            if (!BaseApplication.isInsideRequestProcessing()) {
                return null
            }
            val req = BaseApplication.getNotNullRequest()
            var dto = req.getAttribute(NAME) as IssueRequestDataHolder?
            if (dto == null) {
                dto = IssueRequestDataHolder()
                req.setAttribute(NAME, dto)
            }
            return dto
        }

        /**
         * Never constructs a holder: it yields null outside a request, before any get() in this
         * request, or when disabled is true.
         */
        val dontCreate: IssueRequestDataHolder? get() {
            if (!BaseApplication.isInsideRequestProcessing()) {
                return null
            }
            val result = BaseApplication.getNotNullRequest().getAttribute(NAME) as IssueRequestDataHolder?
            return if (result != null && result.disabled) null else result

        }
    }
}
