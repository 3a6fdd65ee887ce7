/*
 * Maps readable issue ids of the form project-number to entity ids in a bounded in-memory cache,
 * and returns the issue entity from the current transient session. fromId first checks a cached
 * entry against the persistent store and evicts it if the issue or its project is gone. On a miss,
 * when asked, it parses the id, finds the unarchived project and queries the issue by number,
 * falling back to project trace keys, then caches the found id. Every read and write of the cache
 * goes through one lock, held only around cache calls and never around store queries.
 */
package jetbrains.charisma.service

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.exodus.core.dataStructures.ObjectCache
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueKey
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.findNotArchivedByKey
import kotlin.concurrent.withLock
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.session
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service
import java.util.concurrent.locks.ReentrantLock

@Service("issueIdCache")
@LocalScoped
class IssueIdCache {

    @Autowired
    lateinit var persistentEntityStore: PersistentEntityStore
    @Autowired
    lateinit var transientEntityStore: TransientEntityStore

    private val lock: ReentrantLock = ReentrantLock()

    /**
     * Holds entity ids only, not entities, so each hit is revalidated and loaded again; misses are
     * never stored, so a missing id is queried on every call.
     */
    private var cache: ObjectCache<String, EntityId?>

    /**
     * Cache-only lookup: a miss or a stale entry returns null without querying the store.
     */
    fun fromId(id: String?): Entity? = fromId(id, false)

    init {
        // Capacity comes from the jetbrains.youtrack.issue_id_cache.size system property, 10000
        // when it is unset.
        cache = ObjectCache(Integer.getInteger("jetbrains.youtrack.issue_id_cache.size", 10000))
    }

    fun fromId(id: String?, tryResolve: Boolean): Entity? {
        if (id == null) return null
        val resultId: EntityId? = lock.withLock<EntityId?> {
            cache.tryKey(id)
        }
        if (resultId !== null) {
            val entity = persistentEntityStore.getEntity(resultId)
            // first check that cached entity is valid and don't allocate anything
            // but remove cache entry if it's not

            if (!EntityOperations.isRemoved(entity)
                    && entity.getProperty("deleted") != true
                    && entity.getLink(XdIssue::project.name) != null
                    && !EntityOperations.isRemoved(entity.getLink(XdIssue::project.name)!!)) {
                // allocate entity within transient session
                val transientEntity = transientEntityStore.session.getEntity(resultId)
                // The persistent checks can pass while the session still sees the issue as
                // removed, so this case also falls through to eviction.
                if (!EntityOperations.isRemoved(transientEntity)) {
                    logger.trace("Issue is cache hit. Id ${transientEntity.toIdString()} returned for key $id")
                    return transientEntity
                }
            }
            logger.debug("Evicting value ${entity.toIdString()} with the key $id")
            removeIssueFromCache(id)
        }
        if (tryResolve) {
            logger.debug("Issue id cache miss. Looking up $id...")
            // An id like ABC-12 splits into ABC and 12; an id without exactly one hyphen, an
            // unknown or archived project, or a non-numeric number such as ABC-x each gives null.
            val (projectShortName, issueNumber) = matchPattern(id) ?: return null
            val project = XdProject.findNotArchivedByKey(projectShortName) ?: return null
            val numberInProject = try {
                issueNumber.toLong()
            } catch (t: Throwable) {
                return null
            }
            return fromProjectAndId(numberInProject, project, id)
        }
        logger.debug("Issue id cache miss. No lookup for $id requested, returning null")
        return null
    }

    fun matchPattern(id: String): Pair<String, String>? {
        // Example: "ABC-12" gives ("ABC", "12"); "ABC" and "A-B-1" give null; "ABC-" gives ("ABC",
        // ""), which later fails number parsing.
        val parts = id.split("-").takeIf { it.size == 2 }
        return parts?.let { it[0] to it[1] }
    }

    /**
     * Tries the issue with this project and number first, then an issue whose project trace holds
     * a matching key, and caches the found entity id under the original id string.
     */
    fun fromProjectAndId(numberInProject: Long, project: XdProject, id: String): Entity?  {
        val issue = XdIssue.filter {it.issueByProjectAndNumber(project, numberInProject)}.firstOrNull()
                ?: fromProjectTrace(numberInProject, project)

        if (issue != null) {
            lock.withLock {
                cache.remove(id)
                cache.cacheObject(id, issue.entity.id)
                logger.debug("Stored ${issue.entity.id} for the key $id...")
            }
            return issue.entity

        } else {
            logger.debug("Nothing found for the key $id. It may be deleted, be a draft or not existing in the first place.")
            return null
        }
    }

    fun clear() {
        lock.withLock {
            cache.clear()
            logger.debug("Cache has been cleared")
        }
    }

    /**
     * Two queries: the key for the project and number, then the issue whose projectTrace contains
     * that key; null if either is missing.
     */
    private fun fromProjectTrace(numberInProject: Long, project: XdProject): XdIssue? {
        return XdIssueKey.filter { it.keyByProjectAndNumber(project, numberInProject) }.firstOrNull()
                ?.let { key ->
                    XdIssue.filter { it.issueByKey(key) }.firstOrNull()
                }
    }

    private fun removeIssueFromCache(id: String) {
        lock.withLock {
            cache.remove(id)
        }
    }

    companion object : KLogging()
}

// Search conditions of the lookups above, read inside filter { }.
private fun XdIssue.issueByProjectAndNumber(inProject: XdProject, number: Long): XdSearchingNode =
    with(FilteringContext) { (project eq inProject) and (numberInProject eq number) }

private fun XdIssueKey.keyByProjectAndNumber(inProject: XdProject, number: Long): XdSearchingNode =
    with(FilteringContext) { (project eq inProject) and (numberInProject eq number) }

private fun XdIssue.issueByKey(key: XdIssueKey): XdSearchingNode =
    with(FilteringContext) { projectTrace contains key }
