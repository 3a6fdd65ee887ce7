/*
 * Fills in the REST documentation reference for the issue-creation method: its permissions text,
 * two query parameters (a string draftId and a boolean muteUpdateNotifications), the description
 * text and a request sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class CreateIssueDocRef(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {

    /**
     * The sample is built from the container given at construction, so one instance produces
     * samples for that container only.
     */
    override operator fun invoke(docRef: GapMethodDocRef) {
        docRef.permissions(CreateIssuePermissions)
        docRef.queryParameter("draftId", GQueryParamType.STRING, CreateIssueDraftIdParameter)
        docRef.queryParameter("muteUpdateNotifications", GQueryParamType.BOOLEAN, CreateIssueMuteNotificationsParameter)
        docRef.doc(CreateIssueDoc)
        docRef.sample(CreateIssueSample(container))
    }
}
