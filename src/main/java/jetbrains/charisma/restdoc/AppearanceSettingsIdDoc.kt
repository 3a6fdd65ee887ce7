/*
 * Supplies the builder lambda that returns the AppearanceSettings ID description.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val appearanceSettingsIdDoc: GapDocStringBuilder.() -> Any = { "The ID of the AppearanceSettings." }
