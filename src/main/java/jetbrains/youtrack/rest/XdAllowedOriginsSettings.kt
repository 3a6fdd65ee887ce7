/*
 * Stores cross-origin settings as one singleton entity in the transient store: a flag that allows
 * every origin, plus a collection of child allowed-origin entities.
 */
package jetbrains.youtrack.rest

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdBooleanProp

class XdAllowedOriginsSettings(entity: Entity) : XdEntity(entity) {
    var allowAllOrigins by xdBooleanProp()
    val allowedOrigins by xdChildren0_N(XdAllowedOrigin::settings)

    companion object : XdSingletonEntityType<XdAllowedOriginsSettings>("AllowedOriginsSettings", TransientStoreContainer) {
        override fun XdAllowedOriginsSettings.initSingleton() {
            // A newly created singleton starts with the all-origins flag off.
            allowAllOrigins = false
        }
    }
}
