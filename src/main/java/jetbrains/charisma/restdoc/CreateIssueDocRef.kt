package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * A class rather than an object because the create-issue sample is built from the container passed
 * in here.
 */
internal class CreateIssueDocRef(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override operator fun invoke(docRef: GapMethodDocRef) {
        docRef.permissions(CreateIssuePermissionsDoc)
        docRef.queryParameter("draftId", GQueryParamType.STRING, CreateIssueDraftIdDoc)
        docRef.queryParameter("muteUpdateNotifications", GQueryParamType.BOOLEAN, CreateIssueMuteNotificationsDoc)
        docRef.doc(CreateIssueDocText)
        docRef.sample(CreateIssueSample(container))
    }
}
