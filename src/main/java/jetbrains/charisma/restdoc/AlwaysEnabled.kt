/*
 * A no-argument predicate object whose every invocation returns true.
 */
package jetbrains.charisma.restdoc

internal object AlwaysEnabled : () -> Boolean {
    override operator fun invoke(): Boolean {
        return true
    }
}
