/*
 * Returns true on each call and takes no arguments or state.
 */
package jetbrains.charisma.restdoc

object LicenseUsernameAlwaysTrue: Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
