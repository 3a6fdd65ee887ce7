/*
 * A per-application service that holds the current parent-lookup strategy and forwards
 * extractParentIds to it. It begins with NoCachingStrategy. On start, if the issue count is at or
 * above the limit, it switches to CacheParentStrategy and initializes it.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.size
import org.springframework.stereotype.Service

@Service
@LocalScoped
class ParentIssueCache : AppLifecycleListener {
    companion object {
        /**
         * Read from a system property, with a default of 200000.
         */
        private val MAX_ISSUES = Integer.getInteger("jetbrains.youtrack.maxIssuesToCacheParents", 200_000)
    }

    /**
     * Internal and mutable so that ParentIssueCacheListeners can forward issue changes to
     * whichever strategy is current.
     */
    internal var currentStrategy: ParentIssueCachingStrategy = NoCachingStrategy

    // Large databases switch to a strategy that caches parent links
    override fun start() {
        if (XdIssue.all().size() >= MAX_ISSUES) {
            currentStrategy = CacheParentStrategy()
            // init is called only on the newly created caching strategy.
            currentStrategy.init()
        }
    }

    override fun stop() {
        super.stop()
    }

    fun extractParentIds(issues: Iterable<Entity>, list: List<EntityId>, indices: LongHashMap<Int>): LongHashMap<Any?>? {
        return currentStrategy.extractParentIds(issues, list, indices)
    }
}
