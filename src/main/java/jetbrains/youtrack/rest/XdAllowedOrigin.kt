/*
 * A persistent entity that holds one allowed-origin string and is owned by
 * XdAllowedOriginsSettings through its allowedOrigins link.
 */
package jetbrains.youtrack.rest

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredStringProp

open class XdAllowedOrigin(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAllowedOrigin>("AllowedOrigin", TransientStoreContainer) {
        /**
         * The caller must attach the result to settings.allowedOrigins, as setAllowedOrigins does.
         */
        fun new(origin: String): XdAllowedOrigin = new {
            this.origin = origin
        }
    }

    var origin by xdRequiredStringProp()
    var settings: XdAllowedOriginsSettings by xdParent(XdAllowedOriginsSettings::allowedOrigins)
}
