/*
 * Configures an update-method reference in five steps: permissions from UpdateIssuePermissions, an
 * id path segment built from the supplied description, a boolean muteUpdateNotifications query
 * parameter, a fixed summary, and a sample whose request and response bodies are read through the
 * shared container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class UpdateIssueMethod (
    private val issueIdDescription: String,
    private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions(UpdateIssuePermissions)
        update.pathSegment("id", UpdateIssueIdDescription(issueIdDescription))
        update.queryParameter("muteUpdateNotifications", GQueryParamType.BOOLEAN, MuteNotificationsParameter)
        update.doc(UpdateProjectIssueDoc)
        update.sample(UpdateProjectIssueSample(container))
    }
}
