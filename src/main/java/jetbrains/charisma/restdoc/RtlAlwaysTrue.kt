/*
 * A stateless no-argument predicate that, like LocaleAlwaysTrue, returns true on every call.
 */
package jetbrains.charisma.restdoc

internal object RtlAlwaysTrue : () -> Boolean {
    override fun invoke(): Boolean = true
}
