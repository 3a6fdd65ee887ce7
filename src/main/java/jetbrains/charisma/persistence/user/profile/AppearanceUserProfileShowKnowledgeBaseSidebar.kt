/*
 * Wraps showKnowledgeBaseSidebar of a single AppearanceUserProfile receiver as a mutable property
 * reference, so callers can read or write the flag through get and set.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class AppearanceUserProfileShowKnowledgeBaseSidebar(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "showKnowledgeBaseSidebar", "getShowKnowledgeBaseSidebar()Z", 0) {
    override fun get(): Any? {
        return (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).showKnowledgeBaseSidebar
    }

    /**
     * The value must be a non-null Boolean, otherwise the cast throws.
     */
    override fun set(value: Any?) {
        (this.receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).showKnowledgeBaseSidebar = value as Boolean
    }
}
