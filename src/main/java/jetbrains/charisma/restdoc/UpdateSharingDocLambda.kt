/*
 * Returns fixed documentation text for update sharing, where updating limited to the owner is
 * described as an empty array; the builder argument is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdateSharingDocLambda : (GapDocStringBuilder) -> (String) {
    override fun invoke(builder: GapDocStringBuilder): String = "Users and groups that can update this saved search. If only the owner of the saved search can update it, this property contains an empty array."
}
