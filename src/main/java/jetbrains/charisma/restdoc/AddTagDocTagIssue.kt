/*
 * Supplies the one-sentence summary that AddTagDoc places first in the add-tag description.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object AddTagDocTagIssue : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) =
        "Tag the issue with an existing tag."
}
