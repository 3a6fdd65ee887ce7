/*
 * Supplies the builder lambda describing the default date presentation format.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val dateFieldFormatDoc: GapDocStringBuilder.() -> Any = { "Default format for dates presentation." }
