/*
 * Always marks the locale code field as required by returning true.
 */
package jetbrains.charisma.restdoc

internal object LocaleLocaleRequired : () -> Boolean {
    override fun invoke(): Boolean = true
}
