/*
 * A singleton, mutable property reference to recognizedTextSidebarExpanded, applied to whichever
 * AppearanceUserProfile each get or set call supplies.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RecognizedTextSidebarExpandedRef : MutablePropertyReference1Impl(
    AppearanceUserProfile::class.java, "recognizedTextSidebarExpanded", "getRecognizedTextSidebarExpanded()Z", 0
) {
    /**
     * Casting first means a wrong receiver type throws a ClassCastException instead of returning a
     * value.
     */
    override fun get(receiver: Any?): Any? = (receiver as AppearanceUserProfile).recognizedTextSidebarExpanded

    override fun set(receiver: Any?, value: Any?) { (receiver as AppearanceUserProfile).recognizedTextSidebarExpanded = value as Boolean }
}
