/*
 * Holds the fixed read-issue sample URI, whose fields query picks id, summary, description and
 * custom fields.
 */
package jetbrains.charisma.restdoc

internal object GetIssueUri : () -> String {
    override fun invoke() = "https://example.youtrack.cloud/api/admin/projects/0-6/issues/2-74?fields=id,idReadable,summary,description,customFields(id,name,value(id,name))"
}
