package jetbrains.charisma.restdoc

/**
 * Supplies the description of the id path segment of the update issue method.
 */
internal class UpdateIssueIdDescription(private val issueIdDescription: String) : Function0<String> {
    /**
     * Returns the wording given at construction unchanged, on every call.
     */
    override fun invoke() = issueIdDescription
}
