/*
 * Keeps each user's recently used project documents in memory. It loads a user's entries from the
 * database on first access and writes changed entries back on a ten-minute cron schedule and at
 * shutdown. Subclasses supply the loading, saving, mapping and lookup. Updates, removals and
 * lookups take the read side of the lock because the maps are concurrent. A dump takes the write
 * side around each save and around eviction, so no update runs between a save and clearing its
 * modified flag.
 */
package jetbrains.charisma.plugin

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import javax.ws.rs.BadRequestException
import javax.ws.rs.NotFoundException
import jetbrains.charisma.persistent.isReadonly
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.OnApplicationState
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.persistentEntityStore
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.scheduling.LocalCronScheduling
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlin.random.Random
import kotlinx.dnq.XdEntity
import mu.KLogging

abstract class RecentItemsService<Type, RecentType : RecentItemType<Type>> : LocalCronScheduling(), AppLifecycleListener
        where Type : XdEntity, Type : XdProjectDocument {
    companion object : KLogging() {
        const val BATCH_SIZE = 500
    }

    // Outer map is a cache of users; each inner map holds that user's entries keyed by item until
    // a dump saves them and evicts the user.
    @Volatile
    private var data: ConcurrentHashMap<XdUser, ConcurrentHashMap<Type, RecentItemData<Type>>> = ConcurrentHashMap()

    internal val lock = ReentrantReadWriteLock()

    fun update(itemData: RecentItemData<Type>, user: XdUser) {
        // The count leaves out the item being updated. If 50 items are pinned and this is one of
        // them, the count is 49 and the update passes. If 50 other items are pinned, it throws.
        if (itemData.pinned == true) {
            val pinnedItemsCount = loadUserData(user).values
                .filter { it.pinned == true && it.item.xdId != itemData.item.xdId }
                .size
            if (pinnedItemsCount >= 50) {
                throw BadRequestException("Can't pin more than 50 documents")
            }
        }
        lock.read {
            val data = loadUserData(user)
            // A null date or pin flag in the update keeps the stored value, so a caller can change
            // one field without clearing the other.
            data.compute(itemData.item) { _, oldValue ->
                RecentItemData(itemData.item,
                        itemData.date ?: oldValue?.date,
                        itemData.pinned ?: oldValue?.pinned,
                        true)
            }
            // Only one entry goes per update: the oldest one that is not pinned (a null pin flag
            // counts as not pinned). Entries with no date sort first. If every entry is pinned,
            // nothing is removed.
            if (data.size > 50) {
                data.values
                        .sortedBy { it.date }
                        .firstOrNull { it.pinned != true }
                        ?.also {
                            data.remove(it.item)
                        }
            }
        }
    }

    // Entries come back oldest first, and entries with a null date come before all dated ones.
    fun loadUserRecentItems(user: XdUser = loggedInUser): List<RecentType> =
            loadUserData(user).values.sortedBy { it.date }.map(::mapRecentItem)

    private fun loadUserData(user: XdUser): ConcurrentHashMap<Type, RecentItemData<Type>> {
        return lock.read {
            // If two threads miss the cache at once, putIfAbsent keeps the first loaded map and
            // returns it to both, so every caller works on the same map.
            data[user] ?: loadFromDatabase(user).let {
                data.putIfAbsent(user, it) ?: it
            }
        }
    }

    protected abstract fun mapRecentItem(data: RecentItemData<Type>): RecentType

    fun drop(user: XdUser = loggedInUser) {
        lock.read {
            data.remove(user)
        }
    }

    fun dump() {
        if ((persistentEntityStore as PersistentEntityStore).isReadonly) {
            logger.warn("Database is readonly state, skipping recent items dump")
        } else {
            // The outer map is copied so the loop sees a fixed set of users; the inner maps are
            // still shared with live updates.
            val dataToSave = HashMap<XdUser, Map<Type, RecentItemData<Type>>>(data);
            var saved = 0

            transactional {
                for ((user, userRecents) in dataToSave) {
                    for ((item, recent) in userRecents) {
                        if (!item.isRemoved && recent.modified) {
                            lock.write {
                                save(user, recent)
                                recent.modified = false
                            }
                        }
                        // The counter counts every entry visited, saved or not, so a flush happens
                        // after every 500 visited entries.
                        saved++
                        if (saved % BATCH_SIZE == 0) {
                            flush()
                        }
                    }
                }
            }
            // Evict users whose recent items are all saved
            lock.write {
                for ((user, userData) in data) {
                    if (userData.values.all { !it.modified }) {
                        data.remove(user)
                    }
                }
            }
        }
    }

    protected abstract fun save(user: XdUser, itemData: RecentItemData<Type>)

    protected abstract fun loadFromDatabase(user: XdUser = loggedInUser): ConcurrentHashMap<Type, RecentItemData<Type>>

    // The second is picked at random from 0 to 59, then the job runs every ten minutes from minute
    // zero.
    override fun getCron(): String = "${Random.nextInt(60)} 0/10 * * * ?"

    // Every failure is caught and logged so it does not propagate out of the scheduled run.
    override fun execute() {
        try {
            logger.debug("Dumping recent items ${javaClass.simpleName}")
            dump()
        } catch (e: Throwable) {
            logger.error("Failed to dump recent items", e)
        }
    }

    fun remove(user: XdUser, item: Type) {
        lock.read {
            // Only a cached user is changed; nothing is loaded from the database.
            data[user]?.remove(item)
        }
    }

    abstract fun findItem(recentItem: RecentType): Type

    fun loadRecentItem(item: Type): RecentType {
        // Throws NotFoundException when the logged-in user has no entry for the item.
        return loadUserData(loggedInUser)[item]
                ?.let(::mapRecentItem)
                ?: throw NotFoundException()
    }

    fun userMerged(from: XdUser, into: XdUser) {
        // Only the source user's cached entries are dropped; the target user's data is left as it
        // is.
        drop(from)
    }

    @OnApplicationState(ApplicationState.SHUTTING_DOWN)
    fun shuttingDown() {
        try {
            logger.info("Saving recent items on shutdown")
            dump()
        } catch (e: Throwable) {
            logger.warn("Failed to dump recent items on shutdown", e)
        }
    }

    fun onRemoved(item: Type) {
        lock.read {
            // Only users currently cached lose the item.
            data.values.forEach { it.remove(item) }
        }
    }

    // Returns null for a user who is not cached, without loading them.
    protected fun getUserData(user: XdUser): ConcurrentHashMap<Type, RecentItemData<Type>>? {
        return lock.read {
            data[user]
        }
    }
}
