/*
 * Reads get-all-issues.json from the container when invoked and returns its text.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class IssueGetAllSampleResponse(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-all-issues.json")
    }
}
