/*
 * Reads the sample update-issue request JSON through the container each time it is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class UpdateIssuePayloadBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("update-projects-id-issues-id-payload.json")
}
