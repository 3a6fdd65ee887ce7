/*
 * A stateless no-argument predicate that returns true on every call.
 */
package jetbrains.charisma.restdoc

internal object LocaleAlwaysTrue : () -> Boolean {
    override fun invoke(): Boolean = true
}
