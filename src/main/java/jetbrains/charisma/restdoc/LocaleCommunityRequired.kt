/*
 * Always reports the locale community field as required, returning true.
 */
package jetbrains.charisma.restdoc

internal object LocaleCommunityRequired : () -> Boolean {
    override fun invoke(): Boolean = true
}
