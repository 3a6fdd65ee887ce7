/*
 * Describes the get-all-tags sample as a request URI plus a response body read from the container;
 * it sets no request body.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal fun TagsGetAllSample(
    container: GapDocContainer
): GapSampleCommunication.() -> Unit = {
    uri(TagsGetAllUri)
    responseBody(TagsGetAllResponseBody(container))
}
