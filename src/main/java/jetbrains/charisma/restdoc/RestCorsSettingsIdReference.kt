/*
 * Exposes RestCorsSettings.id as a read-only property reference, and get throws ClassCastException
 * for a receiver of any other type.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.RestCorsSettings
import kotlin.jvm.internal.PropertyReference1Impl

internal object RestCorsSettingsIdReference : PropertyReference1Impl(RestCorsSettings::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RestCorsSettings).id
}
