package jetbrains.youtrack.core.ssl

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdStringProp

/**
 * A named key that a connection to a mail or chat server may present.
 */
class XdStorageEntry(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdStorageEntry>("StorageEntry", TransientStoreContainer)

    var name by xdStringProp()

    /**
     * A new key joins the key storage.
     */
    override fun constructor() {
        XdKeyStorage.get().entries.add(this)
    }
}

/**
 * The keys the application holds.
 */
class XdKeyStorage(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdKeyStorage>("KeyStorage", TransientStoreContainer)

    val entries by xdLink0_N(XdStorageEntry, onTargetDelete = OnDeletePolicy.CLEAR)
}

/**
 * The certificates the application trusts; a change to it reconfigures the connections.
 */
class XdTrustStorage(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdTrustStorage>("TrustStorage", TransientStoreContainer)
}
