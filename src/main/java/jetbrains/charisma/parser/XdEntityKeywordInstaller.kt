/*
 * Keeps a prefix tree of keywords in step with database entities through listener callbacks. Adds
 * go to add and removals go to remove. An update replaces the old entry only when the subclass
 * reports that the keyword changed.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import kotlinx.dnq.XdEntity
import kotlinx.dnq.listener.XdEntityListener

abstract class XdEntityKeywordInstaller<T : XdEntity, V>(treeKey: PrefixCollectionKey<in V, *>)
    : PrefixTreeInstaller<T, V>(treeKey), XdEntityListener<T> {

    protected abstract fun requiresUpdate(old: T, current: T): Boolean

    protected abstract fun createParamPredicate(expected: T): IPredicate?

    override fun addedSync(added: T) {
        add(added)
    }

    override fun updatedSync(old: T, current: T) {
        try {
            if (!current.isRemoved && requiresUpdate(old, current)) {
                // The old entry is removed first so keys held by the old state do not linger. If
                // reading current throws because the entity was deleted, only the removal runs.
                remove(old)
                add(current)
            }
        } catch (e: EntityRemovedInDatabaseException) {
            remove(old)
        }
    }

    override fun removedSync(removed: T) {
        remove(removed)
    }

    protected open fun remove(entity: T) {
        for ((key) in getKey(entity)) {
            remove(treeKey, key, createParamPredicate(entity))
        }
    }

    open fun listen() {
    }
}
