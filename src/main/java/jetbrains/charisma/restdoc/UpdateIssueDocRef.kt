/*
 * Registers on a method reference the permissions, the id path segment, the summary, a boolean
 * mute query parameter and one sample for updating an issue.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Describes the update issue method.
 */
internal class UpdateIssueDocRef(private val issueIdDescription: String, private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions(UpdateIssuePermissions)
        // The id text comes unchanged from the constructor argument.
        update.pathSegment("id", UpdateIssueIdDescription(issueIdDescription))
        update.doc(UpdateIssueDoc)
        update.queryParameter("muteUpdateNotifications", GQueryParamType.BOOLEAN, UpdateMuteNotificationsParameter)
        // The held container is passed on so the sample can read its JSON bodies.
        update.sample(UpdateIssueSample(container))
    }
}
