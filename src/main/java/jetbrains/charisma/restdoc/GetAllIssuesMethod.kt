/*
 * Documents the method with summary text, a string customFields parameter and two samples.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class GetAllIssuesMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(getAll: GapMethodDocRef) {
        getAll.doc(GetAllIssuesDoc)

        getAll.queryParameter("customFields", GQueryParamType.STRING, CustomFieldsQueryParam)

        // The unfiltered sample is registered before the filtered one, and both read their
        // response files through the shared container.
        getAll.sample(FirstSample(container))
        getAll.sample(FilteredSample(container))
    }
}
