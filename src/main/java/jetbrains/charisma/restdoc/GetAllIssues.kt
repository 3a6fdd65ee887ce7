/*
 * Documents the method that lists a project's issues, reusing a shared description and adding a
 * repeatable customFields parameter with two samples. The first sample pages with $skip and $top;
 * the second shows how repeating customFields limits which custom fields come back.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class GetAllIssues(private val container: GapDocContainer): (GapMethodDocRef) -> Unit {
    override fun invoke(getAll: GapMethodDocRef) = with (getAll) {
        // The description text comes from GetAllIssuesDoc rather than from an inline block.
        doc(GetAllIssuesDoc)

        // Typed as a single string, yet the text tells callers to repeat the parameter once per
        // field.
        queryParameter("customFields", GQueryParamType.STRING) {
            doc {
                """
                    <p>The name of the custom field to show in the response. When you use this parameter and request the custom field data in the request URL, the response only shows the requested custom fields instead of all of them.</p><p>To show more than one custom field, use this parameter several times.</p><p>See Sample 2 for reference.</p>
                """.trimIndent()
            }
        }

        sample {
            // ${'$'} gives a literal dollar sign, since a bare $skip would be read as a Kotlin
            // template; &amp; is the HTML-escaped ampersand.
            uri { "https://example.youtrack.cloud/api/admin/projects/0-0/issues?fields=id,idReadable,summary&amp;${'$'}skip=30&amp;${'$'}top=5" }
            responseBody { container.readFile("get-all-projects-id-issues-response.json") }
        }

        sample {
            // Three customFields values (type, assignee and priority) are passed as repeated
            // parameters joined by the escaped ampersand.
            uri { "https://example.youtrack.cloud/api/admin/projects/0-0/issues?fields=id,idReadable,summary,customFields(name,value(name))&amp;customFields=type&amp;customFields=assignee&amp;customFields=priority" }
            responseBody { container.readFile("get-all-projects-id-issues-response-filtered-fields.json") }
        }
    }
}
