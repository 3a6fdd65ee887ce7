/*
 * Read-only property reference to the String id of LocaleDescriptor, obtained by casting the
 * untyped receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor
import kotlin.jvm.internal.PropertyReference1Impl

internal object LocaleIdProperty : PropertyReference1Impl(
    LocaleDescriptor::class.java, "id", "getId()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as LocaleDescriptor).id
}
