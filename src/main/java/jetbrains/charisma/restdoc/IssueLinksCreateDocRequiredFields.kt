/*
 * Returns the fixed paragraph that names the one required body field: the id of the issue being
 * linked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueLinksCreateDocRequiredFields : (GapDocStringBuilder) -> String {
    override fun invoke(p: GapDocStringBuilder): String {
        return "Required fields: <code>id</code> - the database ID of the issue you're linking to the current one."
    }
}
