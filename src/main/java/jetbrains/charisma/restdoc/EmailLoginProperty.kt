/*
 * Mutable property reference to the String login of EmailSettings; get and set cast the untyped
 * receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EmailLoginProperty : MutablePropertyReference1Impl(
    EmailSettings::class.java, "login", "getLogin()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as EmailSettings).login

    /**
     * The non-null cast rejects null as a login.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as EmailSettings).login = value as String
    }
}
