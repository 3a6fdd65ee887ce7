/*
 * Read-only property reference to the String locale code of LocaleDescriptor, read by casting the
 * untyped receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor
import kotlin.jvm.internal.PropertyReference1Impl

internal object LocaleLocaleProperty : PropertyReference1Impl(
    LocaleDescriptor::class.java, "locale", "getLocale()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as LocaleDescriptor).locale
}
