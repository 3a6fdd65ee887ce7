/*
 * Supplies the fixed title for the documentation of the method that reads linked issues.
 */
package jetbrains.charisma.restdoc

object IssueLinksGetAllTitle : () -> String {
    override fun invoke(): String = "Read the List of Linked Issues"
}
