/*
 * Read-only property reference to the Boolean community flag of LocaleDescriptor; it has no
 * setter, unlike the email properties.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor
import kotlin.jvm.internal.PropertyReference1Impl

internal object LocaleCommunityProperty : PropertyReference1Impl(
    LocaleDescriptor::class.java, "community", "getCommunity()Z", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as LocaleDescriptor).community
}
