/*
 * Describes the issue list method with a summary, two string query parameters (query and
 * customFields), and two samples built over one shared container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class IssueGetAll(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(getAll: GapMethodDocRef) {
        getAll.doc(IssueGetAllDoc)
        getAll.queryParameter("query", GQueryParamType.STRING, IssueQueryParameter)
        getAll.queryParameter("customFields", GQueryParamType.STRING, IssueCustomFieldsParameter)
        getAll.sample(IssueGetAllSample(container))
        // Registered after the plain sample, so this is the second sample the customFields help
        // points readers to.
        getAll.sample(IssueGetAllFilteredFieldsSample(container))
    }
}
