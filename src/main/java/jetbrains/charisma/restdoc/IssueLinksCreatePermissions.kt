/*
 * Returns the fixed permission note for link creation. The builder argument is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueLinksCreatePermissions : (GapDocStringBuilder) -> String {
    override fun invoke(gapDocStringBuilder: GapDocStringBuilder): String =
        "Requires permissions: Link Issue"
}
