/*
 * Supplies the one-sentence description text for the saved-search delete method.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val SavedSearchDeleteDocText: GapDocStringBuilder.() -> Any = {
    "Delete the saved search with the specified ID."
}
