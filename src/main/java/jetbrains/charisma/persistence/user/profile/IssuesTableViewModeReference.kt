/*
 * Exposes the issuesTableViewMode Boolean of an AppearanceUserProfile receiver as a mutable
 * property reference; get reads the profile directly, and set writes it after casting.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class IssuesTableViewModeReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "issuesTableViewMode", "getIssuesTableViewMode()Z", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).issuesTableViewMode
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).issuesTableViewMode = value as Boolean
    }
}
