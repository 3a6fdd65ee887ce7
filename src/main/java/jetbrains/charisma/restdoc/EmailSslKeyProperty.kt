/*
 * Mutable property reference to the StorageEntry sslKey of EmailSettings, cast from the untyped
 * receiver on get and set.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings
import jetbrains.charisma.ssl.keystore.StorageEntry
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EmailSslKeyProperty : MutablePropertyReference1Impl(
    EmailSettings::class.java, "sslKey", "getSslKey()Ljetbrains/charisma/ssl/keystore/StorageEntry;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as EmailSettings).sslKey

    /**
     * A null value fails the non-null StorageEntry cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as EmailSettings).sslKey = value as StorageEntry
    }
}
