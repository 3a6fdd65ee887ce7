/*
 * Caches, for each tag name, a query over the issue tags that have exactly that name, so repeated
 * lookups skip the name filter. Callers go through get, which builds an entry the first time a
 * name is asked for. The listener callbacks evict any name touched by an added, removed or renamed
 * tag, so the next get rebuilds that entry. The star tag's name always yields an empty query and
 * is never cached.
 */
package jetbrains.charisma.service

import java.util.concurrent.ConcurrentHashMap

import jetbrains.charisma.persistent.issueFolders.XdStarService
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.persistent.XdIssueTag

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.hasChanges

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
@LocalScoped
class ExplicitTagNameIndex : SelfRegisteredXdListener<XdIssueTag>() {

    fun get(name: String): XdQuery<XdIssueTag> {
        if (name == starService.starName) {
            return XdIssueTag.emptyQuery()
        }
        return map.getOrPut(name) {
            val tags = XdIssueTag.query(XdIssueTag::name eq name).toList()
            // An empty result is cached too, so a tag created later with this name shows up only
            // because addedSync evicts the entry.
            if (tags.isEmpty()) {
                XdIssueTag.emptyQuery()
            } else {
                // The matched entities are frozen into a fixed list, so the cached query returns
                // these tags instead of re-running the name filter.
                val list = tags.filterNotNull().map { it.entity }
                XdIssueTag.all().query(IterableDecorator(list))
            }
        }
    }

    override fun addedSync(added: XdIssueTag) {
        map.remove(added.name)
    }

    override fun removedSync(removed: XdIssueTag) {
        map.remove(removed.name)
    }

    override fun updatedSync(old: XdIssueTag, current: XdIssueTag) {
        // Both names are evicted, because the old name no longer matches this tag and the new name
        // must now include it; other updates keep the cache.
        if (old.hasChanges(XdIssueTag::name)) {
            map.remove(old.name)
            map.remove(current.name)
        }
    }

    @Autowired
    lateinit var starService: XdStarService

    private val map = ConcurrentHashMap<String, XdQuery<XdIssueTag>>()
}
