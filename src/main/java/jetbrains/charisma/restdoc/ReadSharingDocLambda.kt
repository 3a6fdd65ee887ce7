/*
 * Returns fixed documentation text for read sharing, stating that a saved search visible only to
 * its owner yields an empty array; the builder is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ReadSharingDocLambda : (GapDocStringBuilder) -> (String) {
    override fun invoke(builder: GapDocStringBuilder): String = "Users and groups that can see this saved search. If the saved search is visible only to its owner, this property contains an empty array."
}
