/*
 * Returns a fixed one-sentence description of changing system settings; the builder is not used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SystemSettingsUpdateDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(caller: GapDocStringBuilder): Any {
        return "Change the System settings of your YouTrack service."
    }
}
