/*
 * Supplies the fixed description text for the delete method, and the builder argument is not used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DeleteIssueDocText : (GapDocStringBuilder) -> String {

    override operator fun invoke(builder: GapDocStringBuilder): String {
        return "Delete the issue. Note that this operation can not be undone."
    }
}
