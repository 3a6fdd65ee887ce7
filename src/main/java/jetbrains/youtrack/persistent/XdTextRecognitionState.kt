/*
 * Declares the persistent enum of text recognition states (submitted, completed, error, rejected),
 * stored in TransientStoreContainer under the entity type name "TextRecognitionState".
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.enumField

class XdTextRecognitionState(entity: Entity) : XdEnumEntity(entity) {
    /**
     * Each enumField below becomes one stored enum entity, so there are exactly four states.
     */
    companion object : XdEnumEntityType<XdTextRecognitionState>("TextRecognitionState", TransientStoreContainer) {
        val SUBMITTED by enumField { }
        val COMPLETED by enumField { }
        val ERROR by enumField { }
        val REJECTED by enumField { }
    }
}
