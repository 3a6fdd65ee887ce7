/*
 * Reads the sample response JSON through the container on each invocation and returns its text.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class IssueLinksGetAllSampleResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-all-issues-id-links-id-issues-response.json")
    }
}
