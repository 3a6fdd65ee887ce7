/*
 * A parameterless function object whose result is always true, independent of any input or state.
 */
package jetbrains.charisma.restdoc

internal object QueryTrueLambda : () -> (Boolean) {
    override fun invoke(): Boolean = true
}
