package jetbrains.charisma.restdoc

/**
 * Title of the delete issue method, after the method's own text (DeleteIssueDocText).
 */
internal object IssueDeleteTitle : () -> String {
    override fun invoke() = "Delete the Issue"
}
