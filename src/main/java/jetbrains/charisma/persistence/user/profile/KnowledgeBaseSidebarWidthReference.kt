/*
 * Wraps the knowledgeBaseSidebarWidth Int of an AppearanceUserProfile receiver in a bound mutable
 * property reference.
 */
package jetbrains.charisma.persistence.user.profile

import jetbrains.youtrack.api.user.AppearanceUserProfile
import kotlin.jvm.internal.MutablePropertyReference0Impl

private class KnowledgeBaseSidebarWidthReference(receiver: Any?) : MutablePropertyReference0Impl(
    receiver, AppearanceUserProfile::class.java, "knowledgeBaseSidebarWidth", "getKnowledgeBaseSidebarWidth()I", 0
) {
    override fun get() = (receiver as AppearanceUserProfile).knowledgeBaseSidebarWidth
    /**
     * toInt keeps only the low 32 bits of a Long, so 4294967296L + 10 is stored as 10.
     */
    override fun set(value: Any?) {
        (receiver as AppearanceUserProfile).knowledgeBaseSidebarWidth = (value as Number).toInt()
    }
}
