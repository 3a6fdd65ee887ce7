/*
 * Returns the fixed description text for the field's entity ID parameter.
 */
package jetbrains.charisma.restdoc

object IssueFieldUpdateIdDoc : Function0<String> {
    override fun invoke(): String  {
        return "The entity ID of the target custom field in the issue."
    }
}
