/*
 * Exposes the id of EmailSettings as a read-only property reference; get casts the untyped
 * receiver to EmailSettings.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.EmailSettings
import kotlin.jvm.internal.PropertyReference1Impl

internal object EmailIdProperty : PropertyReference1Impl(
    EmailSettings::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as EmailSettings).id
    }
}
