/*
 * Returns fixed resource-level text saying the notification settings resource reads and configures
 * email server settings; the builder argument goes unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationSettingsDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(caller: GapDocStringBuilder): Any {
        return "This resource lets you work with the notification settings of your YouTrack service: read and configure Email server settings to enable notifications to users."
    }
}
