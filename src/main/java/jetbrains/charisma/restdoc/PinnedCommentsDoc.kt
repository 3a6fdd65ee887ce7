/*
 * Supplies the doc-string builder lambda that describes the issue's pinned comments property.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val pinnedCommentsPropertyDoc: GapDocStringBuilder.() -> Any = {
    "The list of comments that are pinned in the issue."
}
