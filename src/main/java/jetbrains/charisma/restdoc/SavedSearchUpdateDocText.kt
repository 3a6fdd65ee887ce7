/*
 * Supplies the one-sentence description of what the saved-search update method changes.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val SavedSearchUpdateDocText: GapDocStringBuilder.() -> Any = {
    "Update settings of the saved search with the specified ID."
}
