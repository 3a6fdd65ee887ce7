/*
 * Supplies fixed HTML help for the customFields query parameter and ignores the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueCustomFieldsParameterDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        // The text says to repeat the parameter once per field and cites Sample 2, matching
        // IssueGetAll registering the filtered-fields sample second.
        return "<p>The name of the custom field to show in the response. When you use this parameter and request the custom field data in the request URL, the response only shows the requested custom fields instead of all of them.</p><p>To show more than one custom field, use this parameter several times.</p><p>See Sample 2 for reference.</p>"
    }
}
