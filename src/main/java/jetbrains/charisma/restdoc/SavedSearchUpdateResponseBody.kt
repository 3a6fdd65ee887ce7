/*
 * Loads the example update response JSON from the container each time the returned lambda runs.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal fun SavedSearchUpdateResponseBody(
    container: GapDocContainer,
): () -> String = {
    container.readFile("update-savedQueries-id-response.json")
}
