/*
 * Permission note for the update method; its wording matches the delete note except for the verb.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val SavedSearchUpdatePermissions: GapDocStringBuilder.() -> Any = {
    "To update a saved search, the user should be either its author or be a part of the user " +
        "group that can edit this saved search."
}
