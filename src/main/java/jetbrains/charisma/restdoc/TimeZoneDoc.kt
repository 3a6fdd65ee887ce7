/*
 * Supplies the builder lambda returning the default application time zone description.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val timeZoneDoc: GapDocStringBuilder.() -> Any = { "Default application time zone" }
