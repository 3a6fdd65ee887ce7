/*
 * Binds isShowSimilarIssues of the api AppearanceUserProfile given at construction and exposes it
 * through the get and set of a mutable property reference.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowSimilarIssues(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "isShowSimilarIssues", "isShowSimilarIssues()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowSimilarIssues
    }

    /**
     * Only a non-null Boolean passes the cast.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).isShowSimilarIssues = value as Boolean
    }
}
