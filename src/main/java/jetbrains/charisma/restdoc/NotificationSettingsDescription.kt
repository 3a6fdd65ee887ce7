/*
 * Returns a fixed sentence describing the notification settings, ignoring the doc string builder
 * it is given.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationSettingsDescription : (GapDocStringBuilder) -> Any {
    override fun invoke(caller: GapDocStringBuilder): Any {
        return "The Notifications settings of the YouTrack service."
    }
}
