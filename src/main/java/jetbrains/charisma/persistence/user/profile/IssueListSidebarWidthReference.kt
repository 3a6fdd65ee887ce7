/*
 * Wraps the issueListSidebarWidth Int of an AppearanceUserProfile in a bound mutable property
 * reference.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class IssueListSidebarWidthReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "issueListSidebarWidth", "getIssueListSidebarWidth()I", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).issueListSidebarWidth
    /**
     * Any Number is accepted and truncated by toInt, so 320.7 is stored as 320.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).issueListSidebarWidth = (value as Number).toInt()
    }
}
