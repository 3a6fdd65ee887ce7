package jetbrains.charisma.restdoc

/**
 * Supplies the id path segment text for the update method, returned exactly as passed in.
 */
internal class UpdateIssueIdDescription(private val issueIdDescription: String) : () -> String {
    override fun invoke() = issueIdDescription
}
