/*
 * Supplies the doc-string builder lambda that describes moving an issue to another project.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val moveProjectDoc: GapDocStringBuilder.() -> Any = {
    "Change the project of the issue. That is, move the issue to another project."
}
