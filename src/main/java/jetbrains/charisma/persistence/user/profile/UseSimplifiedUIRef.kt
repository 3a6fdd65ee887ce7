/*
 * A mutable property reference bound at construction to one receiver, exposing useSimplifiedUI of
 * the api-package AppearanceUserProfile through argument-free get and set.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class UseSimplifiedUIRef(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "useSimplifiedUI", "getUseSimplifiedUI()Z", 0) {
    override fun get(): Any? = (receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).useSimplifiedUI
    /**
     * Throws when the bound receiver is not that profile type or the value is not a Boolean.
     */
    override fun set(value: Any?) { (receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).useSimplifiedUI = value as Boolean }
}
