/*
 * Mutable property reference to the name of LocaleDescriptor, read and written through a cast of
 * the untyped receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.locale.LocaleDescriptor
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object LocaleNameProperty : MutablePropertyReference1Impl(
    LocaleDescriptor::class.java, "name", "getName()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as LocaleDescriptor).name

    /**
     * The nullable cast accepts null, so a null name can be stored.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as LocaleDescriptor).name = value as String?
    }
}
