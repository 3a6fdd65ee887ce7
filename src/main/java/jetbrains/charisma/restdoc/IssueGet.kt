/*
 * Describes the single-issue read method: permissions text, an id path segment described by the
 * constructor string, a summary, and one sample over the shared container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class IssueGet(private val issueIdDescription: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(get: GapMethodDocRef) {
        get.permissions(IssueGetPermissionsDoc)
        get.pathSegment("id", IssueIdDescriptionText(issueIdDescription))
        get.doc(IssueGetDoc)
        get.sample(IssueGetSample(container))
    }
}
