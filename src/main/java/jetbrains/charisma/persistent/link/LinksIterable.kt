/*
 * Lazily walks every issue linked to fromIssue across a map of association names, turning each
 * into a T through the subclass's transform. The iterator steps through the map keys, opens
 * fromIssue's to-many association for each, and skips associations with no entries. It pairs the
 * current name with its entity iterator so next() can look up the DirectedLinkPrototype that
 * supplies direction and prototype.
 */
package jetbrains.charisma.persistent.link

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import jetbrains.exodus.core.dataStructures.Pair
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

abstract class LinksIterable<out T>(protected val fromIssue: XdIssue,
                                   private val associations: Map<String, DirectedLinkPrototype>) : Iterable<T> {
    override fun iterator(): Iterator<T> {
        return object : MutableIterator<T> {
            private val associationNameIterator: Iterator<String> = associations.keys.iterator()
            private var associationEntityIterator: Pair<String, Iterator<Entity>>? = null

            /**
             * Advances to the next association name with at least one linked entity, or leaves the
             * field null when the names run out. For keys a (empty) and b (two issues), a is
             * skipped and b's iterator is kept, giving two elements in total.
             */
            private fun findNextAssociationEntityIterator() {
                associationEntityIterator = null
                while (associationEntityIterator == null && associationNameIterator.hasNext()) {
                    val nextAssociationName = associationNameIterator.next()
                    val entityIterator = AssociationSemantics.getToMany(fromIssue.entity, nextAssociationName).iterator()
                    if (entityIterator.hasNext()) {
                        associationEntityIterator = Pair(nextAssociationName, entityIterator)
                    }
                }
            }

            override fun hasNext(): Boolean {
                if (associationEntityIterator == null || !associationEntityIterator!!.second.hasNext()) {
                    findNextAssociationEntityIterator()
                }
                return associationEntityIterator != null && associationEntityIterator!!.second.hasNext()
            }

            override fun next(): T {
                if (!hasNext()) throw NoSuchElementException()

                val oppositeIssue = XdIssue.naturalWrap(associationEntityIterator!!.second.next())
                val currentAssociationName = associationEntityIterator!!.first
                // The name came from this same map's keys, so the lookup is expected to find it.
                val direction = associations[currentAssociationName]!!

                return transform(oppositeIssue, direction.prototype, currentAssociationName, direction.outward)
            }

            override fun remove() {
                throw UnsupportedOperationException()
            }
        }
    }

    protected abstract fun transform(oppIssue: XdIssue, linkPrototype: XdIssueLinkPrototype, name: String, outward: Boolean): T
}
