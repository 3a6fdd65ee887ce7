/*
 * Always marks the locale language field as required by returning true.
 */
package jetbrains.charisma.restdoc

internal object LocaleLanguageRequired : () -> Boolean {
    override fun invoke(): Boolean = true
}
