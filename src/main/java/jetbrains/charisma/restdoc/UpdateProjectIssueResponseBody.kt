/*
 * Reads the sample update-issue response JSON through the container on each call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class UpdateProjectIssueResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("update-projects-id-issues-id-response.json")
}
