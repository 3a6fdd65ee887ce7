/*
 * Returns true on each invocation; it holds no state and takes no input.
 */
package jetbrains.charisma.restdoc

object TimeZoneOffsetAlwaysTrue: Function0<Boolean> {
    override fun invoke(): Boolean {
        return true
    }
}
