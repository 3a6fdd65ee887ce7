/*
 * Documents the method that lists tags by handing each part to shared values: the query parameter
 * text, the description text and a sample built with the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class WatchFolderRestDocGetAll(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {

    override fun invoke(getAll: GapMethodDocRef) {
        // The query parameter is declared as a string.
        getAll.queryParameter("query", GQueryParamType.STRING, TagsQueryParameter)
        getAll.doc(TagsResourceGetAllDocText)
        getAll.sample(TagsGetAllSample(container))
    }
}
