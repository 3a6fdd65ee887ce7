/*
 * Returns true on every call; it keeps no state and reads no input.
 */
package jetbrains.charisma.restdoc

object LicenseErrorAlwaysTrueSecond: Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
