/*
 * Gives a REST view of one key-storage entry backed by an XdStorageEntry, showing only its name.
 */
package jetbrains.charisma.ssl.keystore

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.ssl.XdStorageEntry
import jetbrains.youtrack.gaprest.db.DatabaseEntity

@RestPublic
open class StorageEntry() : DatabaseEntity() {
    override val xdEntity by entityDelegate<XdStorageEntry>()
    var name by string()

    /**
     * The entry reports itself as accessible unconditionally.
     */
    override fun isAccessible() = true

    /**
     * Only the name property is passed to apply, so an update can change nothing else.
     */
    override fun updateFrom(that: Entity) {
        apply(that, StorageEntry::name)
    }
}
