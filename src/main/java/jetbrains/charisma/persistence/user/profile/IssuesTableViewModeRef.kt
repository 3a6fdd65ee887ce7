/*
 * A singleton, mutable property reference to issuesTableViewMode; it holds no receiver, so each
 * call names the AppearanceUserProfile.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IssuesTableViewModeRef : MutablePropertyReference1Impl(
    AppearanceUserProfile::class.java, "issuesTableViewMode", "getIssuesTableViewMode()Z", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as AppearanceUserProfile).issuesTableViewMode

    /**
     * Throws when the receiver is not an AppearanceUserProfile or the value is not a Boolean.
     */
    override fun set(receiver: Any?, value: Any?) { (receiver as AppearanceUserProfile).issuesTableViewMode = value as Boolean }
}
