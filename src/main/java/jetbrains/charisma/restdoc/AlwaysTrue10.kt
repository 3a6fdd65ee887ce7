/*
 * A singleton predicate that takes no arguments and returns true.
 */
package jetbrains.charisma.restdoc

object AlwaysTrue10: () -> Boolean {

    override fun invoke() = true

}
