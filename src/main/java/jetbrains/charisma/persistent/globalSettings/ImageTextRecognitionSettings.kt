/*
 * Maps one boolean setting onto the text-recognition feature flag: reads return the flag's current
 * value and updates write it back, with no state kept in the entity.
 */
package jetbrains.charisma.persistent.globalSettings

import jetbrains.charisma.maintenance.featureFlags.textRecognitionFeatureFlag
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.util.SingletonEntity

@RestInternal
open class ImageTextRecognitionSettings : SingletonEntity() {
    val enabled: Boolean by readOnlyDelegate { textRecognitionFeatureFlag.isEnabled }

    override fun isAccessible(): Boolean = true

    override fun updateFrom(that: Entity) {
        // A non-ImageTextRecognitionSettings argument makes this cast throw, and the provides
        // check means an update that omits enabled leaves the flag unchanged.
        that as ImageTextRecognitionSettings
        if (that.provides(ImageTextRecognitionSettings::enabled)) {
            textRecognitionFeatureFlag.isEnabled = that.enabled
        }
    }

    override fun canUpdate(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
    }
}
