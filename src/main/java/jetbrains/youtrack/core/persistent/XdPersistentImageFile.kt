package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdNaturalEntityType

/**
 * A stored file that holds an image (an icon or a logo).
 */
open class XdPersistentImageFile(entity: Entity) : XdPersistentFile(entity) {
    companion object : XdNaturalEntityType<XdPersistentImageFile>("PersistentImageFile", TransientStoreContainer)
}
