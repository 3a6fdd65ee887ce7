/*
 * Exposes the url of Logo as a read-only property reference whose get casts the receiver to Logo.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.Logo
import kotlin.jvm.internal.PropertyReference1Impl

internal object LogoUrlProperty : PropertyReference1Impl(
    Logo::class.java, "url", "getUrl()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as Logo).url
    }
}
