/*
 * Returns true on every call, with no condition checked.
 */
package jetbrains.charisma.restdoc

internal object LicenseAlwaysTrue : () -> Boolean {
    override fun invoke() = true
}
