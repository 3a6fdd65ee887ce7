/*
 * Returns a fixed one-sentence description of reading notification settings; the builder is not
 * used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationSettingsGetDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(caller: GapDocStringBuilder): Any {
        return "Read the Notification settings of your YouTrack service."
    }
}
