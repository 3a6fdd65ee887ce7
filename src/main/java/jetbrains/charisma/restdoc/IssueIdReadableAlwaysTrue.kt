/*
 * A no-argument predicate that returns true on every call and holds no state.
 */
package jetbrains.charisma.restdoc

public object IssueIdReadableAlwaysTrue : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
