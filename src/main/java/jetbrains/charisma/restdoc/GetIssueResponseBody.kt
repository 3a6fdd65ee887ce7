/*
 * Reads the sample read-issue response JSON through the container each time it is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetIssueResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("get-projects-id-issues-id-response.json")
}
