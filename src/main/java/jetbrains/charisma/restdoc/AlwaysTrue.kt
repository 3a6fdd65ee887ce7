/*
 * A function object with no arguments whose invoke always returns true.
 */
package jetbrains.charisma.restdoc

object AlwaysTrue : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
