package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Fills in the update method's docs: the muteUpdateNotifications boolean parameter, the title, the
 * text and one request/response sample.
 */
class IssueUpdateDocConfig(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(update: GapMethodDocRef) {
        update.queryParameter("muteUpdateNotifications", GQueryParamType.BOOLEAN, IssueUpdateMuteNotificationsDoc)
        update.title(IssueUpdateTitleDoc)
        update.doc(IssueUpdateDocText)
        update.sample {
            description(IssueSampleDescriptionText)
            uri(IssueSampleUriText)
            requestBody(IssueSampleRequestBodyText)
            // This is a lambda, so the JSON file is read only when the sample builder calls it.
            responseBody { container.readFile("put-issues-id-project-response.json")}
        }
    }
}
