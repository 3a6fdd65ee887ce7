/*
 * Supplies the doc-string builder lambda that describes the issue project property.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val issueProjectPropertyDoc: GapDocStringBuilder.() -> Any = {
    "The project where the issue belongs."
}
