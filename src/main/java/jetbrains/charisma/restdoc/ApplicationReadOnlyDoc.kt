/*
 * Supplies the read-only mode description, an HTML string with code tags, for the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val applicationReadOnlyDoc: GapDocStringBuilder.() -> Any = {
    "<code>true</code>, if the application is currently in the read-only mode. Otherwise, <code>false</code>."
}
