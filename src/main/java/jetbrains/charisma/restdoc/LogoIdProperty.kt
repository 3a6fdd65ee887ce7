/*
 * Exposes the id of Logo as a read-only property reference; get casts its receiver to Logo.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.Logo
import kotlin.jvm.internal.PropertyReference1Impl

internal object LogoIdProperty : PropertyReference1Impl(
    Logo::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Logo).id
    }
}
