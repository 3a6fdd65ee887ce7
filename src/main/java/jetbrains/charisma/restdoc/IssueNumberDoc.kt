/*
 * Supplies the doc-string builder lambda that describes the issue number property.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val issueNumberProperty: GapDocStringBuilder.() -> Any = {
    "The issue number in the project."
}
