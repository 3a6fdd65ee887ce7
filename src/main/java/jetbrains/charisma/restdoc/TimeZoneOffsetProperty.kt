/*
 * Exposes the integer offset of TimeZoneDescriptor as a read-only property reference; get casts
 * the receiver and returns the offset boxed as Any.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.TimeZoneDescriptor
import kotlin.jvm.internal.PropertyReference1Impl

internal object TimeZoneOffsetProperty : PropertyReference1Impl(
    TimeZoneDescriptor::class.java, "offset", "getOffset()I", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TimeZoneDescriptor).offset
    }
}
