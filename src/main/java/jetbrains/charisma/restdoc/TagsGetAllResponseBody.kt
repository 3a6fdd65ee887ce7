/*
 * Loads the example get-all-tags response JSON from the container each time the returned lambda
 * runs.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal fun TagsGetAllResponseBody(
    container: GapDocContainer,
): () -> String = {
    container.readFile("get-all-issueTags-response.json")
}
