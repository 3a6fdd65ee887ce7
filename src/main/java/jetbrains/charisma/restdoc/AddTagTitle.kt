/*
 * Provides the heading for the add-tag method's documentation.
 */
package jetbrains.charisma.restdoc

object AddTagTitle : () -> String {
    override fun invoke() = "Add a Tag to the Issue"
}
