/*
 * Loads the example update request JSON from the container each time the returned lambda runs.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal fun SavedSearchUpdateRequestBody(
    container: GapDocContainer,
): () -> String = {
    container.readFile("update-savedQueries-id-request.json")
}
