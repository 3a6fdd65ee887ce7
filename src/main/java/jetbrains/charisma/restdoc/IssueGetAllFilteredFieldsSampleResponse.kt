/*
 * Reads get-all-issues-filtered-fields.json from the container each time it is invoked and returns
 * its text.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class IssueGetAllFilteredFieldsSampleResponse(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-all-issues-filtered-fields.json")
    }
}
