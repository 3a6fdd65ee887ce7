/*
 * Configures a read-method reference with an id path segment, a fixed summary, and a sample whose
 * response body the given container loads.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetIssueMethod (
    private val issueIdDescription: String,
    private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(get: GapMethodDocRef) {
        get.pathSegment("id", GetIssueIdDescription(issueIdDescription))
        get.doc(GetIssueDoc)
        get.sample(GetIssueSample(container))
    }
}
