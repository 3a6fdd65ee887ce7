/*
 * Supplies the fixed sample URI for deleting one issue from a project.
 */
package jetbrains.charisma.restdoc

internal object DeleteIssueUri : () -> String {
    override fun invoke() = "https://example.youtrack.cloud/api/admin/projects/0-6/issues/2-72"
}
