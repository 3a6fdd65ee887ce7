/*
 * Exposes the from address of EmailSettings as a mutable property reference that casts its
 * receiver on each read and write.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EmailFromProperty : MutablePropertyReference1Impl(
    EmailSettings::class.java, "from", "getFrom()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as EmailSettings).from
    }
    /**
     * The value is cast to a non-null String, so null fails here.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as EmailSettings).from = value as String
    }
}
