/*
 * Stores one named parameter, whose value may be absent, owned by an XdPluginUsage and reached
 * through that usage's parameters link.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlin.reflect.KProperty1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdPluginUsageParameter(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdPluginUsageParameter>("PluginUsageParameter", LegacyStoreContainer) {
        /**
         * The composite index on name and owning usage keeps a parameter name unique within each
         * usage, while the same name may appear in different usages.
         */
        override val compositeIndices: List<List<KProperty1<XdPluginUsageParameter, *>>> = listOf(
                listOf(XdPluginUsageParameter::name, XdPluginUsageParameter::pluginUsage)
        )
    }

    var name by xdRequiredStringProp()
    var value by xdStringProp()
    val pluginUsage: XdPluginUsage by xdParent(XdPluginUsage::parameters)
}
