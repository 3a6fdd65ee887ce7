/*
 * Singleton no-argument predicate; every call to invoke returns true unconditionally.
 */
package jetbrains.charisma.restdoc

object AlwaysTrue12A: () -> Boolean {

    override fun invoke() = true

}
