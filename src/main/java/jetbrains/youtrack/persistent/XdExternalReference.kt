/*
 * Stores an externally issued id together with exactly one plugin usage it belongs to. The class
 * is open, so subtypes add their own fields under their own entity types.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

open class XdExternalReference(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdExternalReference>("ExternalReference", LegacyStoreContainer)

    var id: String by xdRequiredStringProp()
    /**
     * onDelete = CASCADE: deleting this reference also deletes the linked plugin usage.
     */
    var integration by xdLink1(XdPluginUsage, onDelete = OnDeletePolicy.CASCADE)
}
