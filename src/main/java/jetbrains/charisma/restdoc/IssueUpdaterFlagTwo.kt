/*
 * A zero-argument Boolean function whose result is always true, with no inputs or state.
 */
package jetbrains.charisma.restdoc

internal object IssueUpdaterFlagTwo : Function0<Boolean> {
    override operator fun invoke(): Boolean = true
}
