/*
 * Supplies the doc-string builder lambda that describes the issue project resource as a whole.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val issueProjectResourceDoc: GapDocStringBuilder.() -> Any = {
    "This resource lets you read the project where the issue belongs, and move the issue to another project."
}
