/*
 * Caches the association names of every issue link prototype, split by direction, behind a
 * read-write lock. refresh clears and refills all four maps under the write lock, then makes sure
 * the store has a link id for each non-blank association name. Failures in that second step are
 * swallowed. The getters take the read lock but hand out the live maps, so callers see the
 * contents change on a later refresh, and the maps are empty until refresh first runs. The
 * overloads that take a prototype, getAssociationsSet and allDirectedLinks, build their results
 * from the prototypes directly and never read the cached maps.
 */
package jetbrains.charisma.persistent.link

import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import jetbrains.exodus.entitystore.PersistentStoreTransaction
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.getPersistentEntityStore
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Component

@LocalScoped
@Component("linkAssociationsCache")
class LinkAssociationsCache {

    private val lock: ReadWriteLock = ReentrantReadWriteLock()
    private val mutableInwardAggregationAssociations = LinkedHashMap<String, XdIssueLinkPrototype>()
    private val bothAssociations = LinkedHashMap<String, DirectedLinkPrototype>()
    private val outwardAssociations = LinkedHashMap<String, DirectedLinkPrototype>()
    private val inwardAssociations = LinkedHashMap<String, DirectedLinkPrototype>()

    /**
     * The read lock guards only the return of the reference, not later reads of the map.
     */
    val inwardAggregationAssociations: Map<String, XdIssueLinkPrototype>
        get() {
            lock.readLock().withLock {
                return mutableInwardAggregationAssociations
            }
        }

    fun getAssociationsSet(link: DirectedLink) =
            getAssociationsSet(link.direction, link.prototype)

    /**
     * A null direction gives an empty set. For BOTH, if the two association names are equal, the
     * set holds one name.
     */
    fun getAssociationsSet(direction: LinkDirection?, prototype: XdIssueLinkPrototype): Set<String> {
        return when (direction) {
            LinkDirection.OUTWARD -> setOf(prototype.getAssociationName(true))
            LinkDirection.INWARD -> setOf(prototype.getAssociationName(false))
            LinkDirection.BOTH -> {
                setOf(prototype.getAssociationName(true), prototype.getAssociationName(false))
            }
            else -> emptySet()
        }
    }

    fun getAssociations(link: DirectedLink) =
            getAssociations(link.direction, link.prototype)

    /**
     * For BOTH with equal names, mapOf keeps the later pair, so the outward prototype wins.
     */
    fun getAssociations(direction: LinkDirection?, prototype: XdIssueLinkPrototype): Map<String, DirectedLinkPrototype> {
        return when (direction) {
            LinkDirection.OUTWARD -> mapOf(prototype.getAssociationName(true) to DirectedLinkPrototype(prototype, true))
            LinkDirection.INWARD -> mapOf(prototype.getAssociationName(false) to DirectedLinkPrototype(prototype, false))
            LinkDirection.BOTH -> {
                mapOf(
                        prototype.getAssociationName(false) to DirectedLinkPrototype(prototype, false),
                        prototype.getAssociationName(true) to DirectedLinkPrototype(prototype, true)
                )
            }
            else -> emptyMap()
        }
    }

    /**
     * A null direction throws here, unlike the two-argument overload, which returns an empty map.
     */
    fun getAssociations(linkDirection: LinkDirection?): Map<String, DirectedLinkPrototype> {
        lock.readLock().withLock {
            return when (linkDirection) {
                LinkDirection.OUTWARD -> outwardAssociations
                LinkDirection.INWARD -> inwardAssociations
                LinkDirection.BOTH -> bothAssociations
                else -> throw IllegalArgumentException()
            }
        }
    }

    fun getDirectedLinkById(id: String): DirectedLinkPrototype? {
        // The read lock is held. An id not ending in 's' or 't' gets an 's' appended: "ab" becomes
        // "abs", while "abt" is unchanged. An empty id throws from last().
        lock.readLock().withLock {
            return bothAssociations.get(if (id.last() != 's' && id.last() != 't') "${id}s" else id)
        }
    }

    /**
     * A live key view of the cached BOTH map, so it is empty before refresh.
     */
    val allAssociations: Set<String>
        get() = getAssociations(LinkDirection.BOTH).keys

    /**
     * Reads the prototypes again each time the sequence is consumed. A directed prototype yields
     * an OUTWARD and an INWARD entry, and an undirected one yields a single BOTH entry.
     */
    val allDirectedLinks: Sequence<DirectedLink> get() = XdIssueLinkPrototype.all().asSequence().flatMap { prototype ->
        if (prototype.directed) {
            sequenceOf(
                    DirectedLink(prototype, LinkDirection.OUTWARD, prototype.sourceToTargetPresentation),
                    DirectedLink(prototype, LinkDirection.INWARD,
                            prototype.targetToSourcePresentation ?: prototype.sourceToTargetPresentation)
            )
        } else {
            sequenceOf(DirectedLink(prototype, LinkDirection.BOTH, prototype.sourceToTargetPresentation))
        }
    }

    fun refresh() {
        lock.writeLock().withLock {
            mutableInwardAggregationAssociations.clear()
            bothAssociations.clear()
            outwardAssociations.clear()
            inwardAssociations.clear()
            XdIssueLinkPrototype.all().asIterable().forEach { linkPrototype ->
                val inwardAssociation = linkPrototype.getAssociationName(false)
                val outwardAssociation = linkPrototype.getAssociationName(true)
                val outwardPair = DirectedLinkPrototype(linkPrototype, true)
                val inwardPair = DirectedLinkPrototype(linkPrototype, false)
                // Only aggregation prototypes enter this map, keyed by their inward association
                // name.
                if (linkPrototype.aggregation) {
                    mutableInwardAggregationAssociations[inwardAssociation] = linkPrototype
                }
                // If the outward and inward names are equal, the inward pair written next replaces
                // the outward one in bothAssociations.
                bothAssociations[outwardAssociation] = outwardPair
                bothAssociations[inwardAssociation] = inwardPair
                outwardAssociations[outwardAssociation] = outwardPair
                inwardAssociations[inwardAssociation] = inwardPair
            }
        }

        // This runs after the write lock is released, so readers can see the rebuilt maps before
        // the link ids are registered.
        try {
            getPersistentEntityStore().computeInTransaction { txn ->
                txn as PersistentStoreTransaction
                //ensure link ids exist in the store
                XdIssueLinkPrototype.all().toList().forEach {

                    // Blank association names are skipped and get no link id.
                    if (!it.sourceToTargetAssociationName.isBlank()) {
                        getPersistentEntityStore().getLinkId(txn, it.sourceToTargetAssociationName, true)
                    }

                    if (!it.targetToSourceAssociationName.isBlank()) {
                        getPersistentEntityStore().getLinkId(txn, it.targetToSourceAssociationName, true)
                    }
                }
            }
        } catch (ignored: Throwable) {
            //Ignore exceptions during cache refresh
        }
    }
}
