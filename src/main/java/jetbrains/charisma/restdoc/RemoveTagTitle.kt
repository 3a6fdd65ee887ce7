/*
 * Provides the heading for the remove-tag method's documentation.
 */
package jetbrains.charisma.restdoc

object RemoveTagTitle : () -> String {
    override fun invoke() = "Remove a Tag from the Issue"
}
