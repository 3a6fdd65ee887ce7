/*
 * Exposes the id of TimeZoneDescriptor as a read-only property reference; get casts the untyped
 * receiver before reading it.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.TimeZoneDescriptor
import kotlin.jvm.internal.PropertyReference1Impl

internal object TimeZoneIdProperty : PropertyReference1Impl(
    TimeZoneDescriptor::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TimeZoneDescriptor).id
    }
}
