/*
 * Subtasks documentation predicate that returns true on every call.
 */
package jetbrains.charisma.restdoc

object SubtasksDocFlag : () -> Boolean {
    override fun invoke() = true
}
