/*
 * Locates the page of filtered issues that holds a given issue. getPage builds the filtered
 * iterable; store-backed ones are scanned by persistent id and the page is turned back into
 * session entities, while others are scanned as entities. Both go through findPage, which returns
 * the page, the issue's index and a total count.
 */
package jetbrains.charisma.service

import java.util.LinkedList
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.queries.EntityIdIterator
import jetbrains.charisma.persistent.queries.YouTrackTransientQueryEngine
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentEntity
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.entitystore.iterate.EntityIterableBase
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import org.springframework.stereotype.Service

@Service("searchPageService")
class SearchPageService {
  val queryEngine: YouTrackTransientQueryEngine
    get() = ServiceLocator.getBean("queryEngine") as YouTrackTransientQueryEngine

  fun getPage(sourceIssue: TransientEntity, folder: IssueFolder?, filter: String?, unresolvedOnly: Boolean, pageSize: Int): Triple<Collection<Entity>, Long, Long> {
    val filtered = Issue.getFiltered(folder?.xdEntity?.let { listOf(it) }, filter, true, unresolvedOnly = unresolvedOnly)
    val iterable = queryEngine.toEntityIterable(filtered)

    return if (iterable is EntityIterableBase) {
      val store: PersistentEntityStoreImpl = queryEngine.persistentStore
      // A count of -1 means none is cached, so findPage scans to the end to count.
      val resultCount: Long = store.entityIterableCache.getCachedCount(iterable.handle) ?: -1
      val id = sourceIssue.persistentEntity.id
      val (page, pageIndex, totalIssuesCount) = findPage(id, EntityIdIterator(iterable.iterator()), resultCount, pageSize)
      val session = DnqUtils.getCurrentTransientSession()
      Triple(page.map { session.newEntity(PersistentEntity(store, it as PersistentEntityId)) }, pageIndex, totalIssuesCount)
    } else {
      findPage(sourceIssue, iterable, -1, pageSize)
    }
  }

  fun <T> findPage(source: T, iterable: Iterable<T>, cachedCount: Long, pageSize: Int): Triple<LinkedList<T>, Long, Long> {
    return findPage(source, iterable.iterator(), cachedCount, pageSize)
  }

  /**
   * Keeps a sliding window of the last pageSize items; once the source is seen, countdown lets a
   * few more in so the source lands near the middle, e.g. pageSize 4, source at index 10: window
   * [7..10], countdown 2, final page [9..12]. The index stays -1 if the source never appears. The
   * total is max(items seen, cachedCount), and with a positive cachedCount the scan stops when
   * countdown ends.
   */
  fun <T> findPage(source: T, iterator: Iterator<T>, cachedCount: Long, pageSize: Int): Triple<LinkedList<T>, Long, Long> {
    val output = LinkedList<T>()
    var index = -1L
    var i = 0L
    var countdown = -1
    while (iterator.hasNext()) {
      val v = iterator.next()
      if (countdown > 0) {
        if (--countdown == 0) {
          output.add(v)
          if (output.size > pageSize) {
            output.poll()
          }
        }
      }
      if (countdown == 0) {
        if (cachedCount > 0) {
          break
        }
      } else {
        output.add(v)
        if (output.size > pageSize) {
          output.poll()
        }
        if (v == source) {
          index = i
          countdown = Math.max(pageSize - output.size, output.size / 2)
        }
      }
      ++i
    }
    return Triple(output, index, Math.max(i, cachedCount))
  }
}
