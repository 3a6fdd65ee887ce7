/*
 * Returns the issue-id description given at construction, unchanged, on each call.
 */
package jetbrains.charisma.restdoc

internal class GetIssueIdDescription(private val issueIdDescription: String) : () -> String {
    override fun invoke() = issueIdDescription
}
