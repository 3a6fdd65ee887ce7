/*
 * Builds the notification settings read sample: a fixed URI, then a response body that reads its
 * JSON through this container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

class NotificationSettingsGetSample(val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(caller: GapSampleCommunication) {
        caller.uri(NotificationSettingsGetSampleUri)
        caller.responseBody(NotificationSettingsGetSampleResponse(container))
    }
}
