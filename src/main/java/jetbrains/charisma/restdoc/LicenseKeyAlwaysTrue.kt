/*
 * Function object that returns true each time it is invoked and holds no state.
 */
package jetbrains.charisma.restdoc

object LicenseKeyAlwaysTrue: Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
