/*
 * Exposes the presentation string of TimeZoneDescriptor as a read-only property reference; a
 * receiver of any other type makes get throw a ClassCastException.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.TimeZoneDescriptor
import kotlin.jvm.internal.PropertyReference1Impl

internal object TimeZonePresentationProperty : PropertyReference1Impl(
    TimeZoneDescriptor::class.java, "presentation", "getPresentation()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TimeZoneDescriptor).presentation
    }
}
