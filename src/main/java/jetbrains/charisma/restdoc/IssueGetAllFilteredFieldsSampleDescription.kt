/*
 * Returns the prose introducing the field-filtered list sample, explaining that each wanted field
 * needs its own customFields parameter.
 */
package jetbrains.charisma.restdoc

internal object IssueGetAllFilteredFieldsSampleDescription : () -> String {
    override fun invoke(): String {
        // trimIndent drops the blank first and last lines and the common indentation, leaving one
        // paragraph.
        return """
            Let's get the list of issues and request some of their custom fields values. If we don't set any <code>customFields</code> parameter, the response will contain all the custom fields. To get only the specific custom fields in the response, let's include their names in the <code>customFields</code> parameters. Include a separate <code>customFields</code> parameter in your request URI for each custom field that you want to see in the response.
        """.trimIndent()
    }
}
