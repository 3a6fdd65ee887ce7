package jetbrains.charisma.restdoc

/**
 * Description for one and only sample for the method.
 */
internal object CreateIssueDescriptionText : Function0<String> {
    /**
     * Mentions summary, description and Priority; keep it matching new-issue-request.json.
     */
    override fun invoke(): String =
            "In this example, we create an issue with a specific summary, description, and the value of the Priority custom field."
}
