/*
 * Unbound reference to showSimilarIssues of this package's AppearanceUserProfile, which is a
 * different property from the api type's isShowSimilarIssues. Each call supplies the profile.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AppearanceUserProfileUpdateFrom14 : MutablePropertyReference1Impl(AppearanceUserProfile::class.java, "showSimilarIssues", "getShowSimilarIssues()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as AppearanceUserProfile).showSimilarIssues
    }

    /**
     * Only a non-null Boolean passes the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as AppearanceUserProfile).showSimilarIssues = value as Boolean
    }
}
