/*
 * Supplies the add-tag sample response by reading a JSON file through the documentation container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class AddTagResponseBody(private val container: GapDocContainer) : () -> String {
    /**
     * The file is read again on every invoke, and nothing is cached here.
     */
    override fun invoke() = container.readFile("add-tag-to-issue-response.json")
}
