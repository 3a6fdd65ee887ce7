/*
 * Configures the documentation for an issue update method. It declares a boolean query parameter
 * for muting update notifications and sets the method's title and description text. It then
 * attaches one sample with a description, URI and request body, and a response body read from a
 * JSON file through the injected container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class IssueUpdateDocConfig(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(update: GapMethodDocRef) {
        update.queryParameter("muteUpdateNotifications", GQueryParamType.BOOLEAN, projectOptionalQueryParameter)
        update.title(moveProjectTitle)
        update.doc(moveProjectDoc)
        update.sample {
            description(moveProjectSampleDoc)
            uri(moveProjectSampleUri)
            requestBody(moveProjectSampleBody)
            responseBody { container.readFile("put-issues-id-project-response.json")}
        }
    }
}
