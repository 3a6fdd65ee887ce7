/*
 * Exposes RestCorsSettings.allowAllOrigins to the documentation model as a read-write property
 * reference.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.RestCorsSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object AllowAllOriginsProperty : MutablePropertyReference1Impl(RestCorsSettings::class.java, "allowAllOrigins", "getAllowAllOrigins()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RestCorsSettings).allowAllOrigins

    /**
     * Both casts are unchecked, so a receiver of another type or a null or non-Boolean value makes
     * the cast fail.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as RestCorsSettings).allowAllOrigins = value as Boolean
    }
}
