/*
 * Supplies the fixed one-sentence description of the operation that reads the System settings, the
 * same on every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ReadSystemSettingsDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Read the System settings of your YouTrack service."
    }
}
