/*
 * Constant predicate object: callers invoking it with no arguments always get true.
 */
package jetbrains.charisma.restdoc

object AlwaysTrue14: () -> Boolean {

    override fun invoke() = true

}
