/*
 * Returns a fixed one-sentence description of changing notification settings; the builder argument
 * is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationSettingsUpdateDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(caller: GapDocStringBuilder): Any {
        return "Change the Notification settings of your YouTrack service."
    }
}
