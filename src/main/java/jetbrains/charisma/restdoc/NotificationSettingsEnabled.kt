/*
 * A no-argument function that always returns true, with no condition checked.
 */
package jetbrains.charisma.restdoc

object NotificationSettingsEnabled : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
