/*
 * Stores one key and optional string value belonging to a user profile, as a child entity of that
 * profile in the transient store.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import kotlin.reflect.KProperty1

class XdUserProfileProperty(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserProfileProperty>("UserProperty", TransientStoreContainer) {
        /**
         * Indexing profile and key together keeps each key unique within one profile.
         */
        override val compositeIndices: List<List<KProperty1<XdUserProfileProperty, *>>>
            get() = listOf(listOf(XdUserProfileProperty::profile, XdUserProfileProperty::key))
    }

    val profile: XdUserProfile by xdParent(XdUserProfile::properties)

    var key by xdRequiredStringProp()

    var value by xdStringProp()
}
