/*
 * Exposes RestCorsSettings.allowedOrigins as a read-write property reference whose getter
 * descriptor declares a java.util.Collection return.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.RestCorsSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AllowedOriginsProperty : MutablePropertyReference1Impl(RestCorsSettings::class.java, "allowedOrigins", "getAllowedOrigins()Ljava/util/Collection;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RestCorsSettings).allowedOrigins

    /**
     * The element type is not checked, so non-String elements get through here and fail only when
     * they are read.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as RestCorsSettings).allowedOrigins = value as Collection<String>
    }
}
