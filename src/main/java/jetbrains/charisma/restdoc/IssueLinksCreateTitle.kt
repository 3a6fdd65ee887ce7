/*
 * Supplies the fixed title for the documentation of the link creation method.
 */
package jetbrains.charisma.restdoc

object IssueLinksCreateTitle : () -> String {
    override fun invoke(): String = "Add a New Link to the Issue"
}
