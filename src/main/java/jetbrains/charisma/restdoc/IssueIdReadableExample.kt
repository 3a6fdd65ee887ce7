/*
 * Supplies the same sample readable issue ID string on every call.
 */
package jetbrains.charisma.restdoc

public object IssueIdReadableExample : () -> String {
    override fun invoke(): String {
        return "TST-5"
    }
}
