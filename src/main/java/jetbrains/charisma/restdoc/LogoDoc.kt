/*
 * Supplies the builder lambda returning the application logo description text.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val logoDoc: GapDocStringBuilder.() -> Any = { "Application logo." }
