/*
 * Describes the update sample as a request URI plus request and response JSON bodies, both read
 * through the same container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal fun SavedSearchUpdateSample(
    container: GapDocContainer,
): GapSampleCommunication.() -> Unit = {
    uri(SavedSearchUpdateUri)
    requestBody(SavedSearchUpdateRequestBody(container))
    responseBody(SavedSearchUpdateResponseBody(container))
}
