package jetbrains.charisma.restdoc

/**
 * Supplies the id path segment text for delete, returned unchanged.
 */
internal class DeleteIssueIdDescription(private val issueIdDescription: String) : () -> String {
    override fun invoke() = issueIdDescription
}
