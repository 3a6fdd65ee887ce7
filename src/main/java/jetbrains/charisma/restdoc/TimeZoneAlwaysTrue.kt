/*
 * Supplies a no-argument function that returns true on every call.
 */
package jetbrains.charisma.restdoc

import kotlin.jvm.internal.Lambda

internal object TimeZoneAlwaysTrue : Lambda<Boolean>(0), () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
