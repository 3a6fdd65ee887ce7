package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * The source of the sample response body
 */
internal class UpdateIssueResponseBody(private val container: GapDocContainer) : Function0<String> {
    /**
     * The JSON file name is a literal; renaming the file requires changing it here.
     */
    override fun invoke() = container.readFile("update-issue-response.json")
}
