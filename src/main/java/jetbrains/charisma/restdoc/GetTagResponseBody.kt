/*
 * Loads the single-tag sample response from a JSON file through the container each time invoke
 * runs.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class GetTagResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("get-issues-id-tag-id-response.json")
}
