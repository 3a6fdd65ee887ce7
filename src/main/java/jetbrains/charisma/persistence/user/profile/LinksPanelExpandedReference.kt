/*
 * Binds isLinksPanelExpanded of an AppearanceUserProfile receiver to a mutable property reference,
 * reading and writing that Boolean on the profile each time get or set runs.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class LinksPanelExpandedReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "isLinksPanelExpanded", "isLinksPanelExpanded()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).isLinksPanelExpanded

    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).isLinksPanelExpanded = value as Boolean
    }
}
