/*
 * Declares an enum entity type named "ShortcutScheme", held in TransientStoreContainer, with two
 * values, DEFAULT and SLAVIC, each created with an empty initializer.
 */
package jetbrains.charisma.shortcuts

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.enumField

open class XdShortcutScheme(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdShortcutScheme>("ShortcutScheme", TransientStoreContainer) {
        val DEFAULT by enumField { }
        val SLAVIC by enumField { }
    }
}
