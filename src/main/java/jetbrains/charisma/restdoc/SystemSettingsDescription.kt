/*
 * Supplies the builder lambda returning the overall System settings description text.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val systemSettingsDescription: GapDocStringBuilder.() -> Any = {
    "Represents the System settings that affect core functionality of YouTrack."
}
