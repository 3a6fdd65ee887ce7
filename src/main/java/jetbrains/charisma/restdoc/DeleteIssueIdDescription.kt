/*
 * Returns the id description given at construction, as a no-argument text function.
 */
package jetbrains.charisma.restdoc

internal class DeleteIssueIdDescription(private val issueIdDescription: String) : () -> String {

    override operator fun invoke() = issueIdDescription
}
