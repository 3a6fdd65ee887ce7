/*
 * A no-argument function object that returns true on every call.
 */
package jetbrains.charisma.restdoc

object LicenseErrorAlwaysTrue: Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
