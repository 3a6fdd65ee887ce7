/*
 * Builds the notification-settings update sample from a constant URI plus request and response
 * bodies. Each body comes from a supplier that reads its own JSON file from the same container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class NotificationSettingsSample(private val container: GapDocContainer) : ((GapSampleCommunication) -> Unit) {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(NotificationSettingsUri)
        sample.requestBody(NotificationSettingsRequestBody(container))
        sample.responseBody(NotificationSettingsResponseBody(container))
    }
}
