/*
 * Read-only property reference to the String language of LocaleDescriptor; a receiver of another
 * type fails the cast.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor
import kotlin.jvm.internal.PropertyReference1Impl

internal object LocaleLanguageProperty : PropertyReference1Impl(
    LocaleDescriptor::class.java, "language", "getLanguage()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as LocaleDescriptor).language
}
