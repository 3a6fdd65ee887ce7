/*
 * Returns the sample request URI, asking only for the type, assignee and priority custom fields
 * through three customFields parameters.
 */
package jetbrains.charisma.restdoc

internal object IssueGetAllFilteredFieldsSampleUri : () -> String {
    override fun invoke(): String {
        return "https://example.youtrack.cloud/api/issues?query=for:%20me%20%23Unresolved%20&amp;fields=id,summary,customFields(name,value(name))&amp;customFields=type&amp;customFields=assignee&amp;customFields=priority"
    }
}
