/*
 * Always marks the locale name field as required by returning true.
 */
package jetbrains.charisma.restdoc

internal object LocaleNameRequired : () -> Boolean {
    override fun invoke(): Boolean = true
}
