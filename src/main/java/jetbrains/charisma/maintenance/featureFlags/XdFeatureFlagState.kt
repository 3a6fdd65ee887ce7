/*
 * Persists the value of each flag as one entity per property name, which links the user groups the
 * flag is on for. The companion reads and writes that entity by the name.
 */
package jetbrains.charisma.maintenance.featureFlags

import jetbrains.charisma.maintenance.featureFlags.base.GlobalFlagValue
import jetbrains.charisma.maintenance.featureFlags.base.PerGroupFlagValue
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.features.FeatureFlagValue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp

/**
 * The stored state of a feature flag: the groups it is on for (the all-users group when on for everyone).
 */
class XdFeatureFlagState(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdFeatureFlagState>() {
        /**
         * When no entity is stored, the flag's default applies; a stored entity, even one with no
         * groups, gives a per-group value built from its links.
         */
        fun getValue(propertyName: String, defaultValue: Boolean): FeatureFlagValue =
            query(XdFeatureFlagState::propertyName eq propertyName).firstOrNull()
                ?.let { PerGroupFlagValue[it.groups.asIterable()] }
                ?: GlobalFlagValue[defaultValue]

        fun setValue(propertyName: String, value: FeatureFlagValue) {
            // Finds the entity for the name or makes one, so repeated sets reuse it; the name is
            // unique.
            val state = findOrNew(query(XdFeatureFlagState::propertyName eq propertyName)) {
                this.propertyName = propertyName
            }
            // Clearing before adding makes the stored groups exactly the new value's groups and
            // drops the ones the old value had.
            state.groups.clear()
            state.groups.addAll(value.userGroups)
        }
    }

    var propertyName by xdRequiredStringProp(unique = true)

    val groups by xdLink0_N(XdUserGroup)
}
