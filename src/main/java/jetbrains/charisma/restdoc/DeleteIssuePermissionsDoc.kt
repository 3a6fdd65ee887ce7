/*
 * Returns the fixed permissions line for the delete method, and ignores the builder it receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DeleteIssuePermissionsDoc : (GapDocStringBuilder) -> String {

    override operator fun invoke(builder: GapDocStringBuilder) = "Requires permissions: Delete Issue"
}
