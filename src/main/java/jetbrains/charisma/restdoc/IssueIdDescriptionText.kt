/*
 * Returns the id description given at construction, unchanged, on every call.
 */
package jetbrains.charisma.restdoc

internal class IssueIdDescriptionText(private val issueIdDescription: String) : () -> String {
    override fun invoke(): String {
        return issueIdDescription
    }
}
