/*
 * Wraps a stored entity as a typed XdEntity, and its companion links it to the legacy
 * TextIndexSettingsImpl type.
 */
package jetbrains.charisma.maintenance

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.XdLegacyEntityType
import kotlinx.dnq.XdEntity

open class XdTextIndexSettings(entity: Entity) : XdEntity(entity) {

    companion object : XdLegacyEntityType<TextIndexSettingsImpl, XdTextIndexSettings>()

}
