/*
 * Permission note shown for the delete method, naming the author and the user groups allowed to
 * edit the search.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val SavedSearchDeletePermissions: GapDocStringBuilder.() -> Any = {
    "To delete a saved search, the user should be either its author or be a part of the user " +
        "group that can edit this saved search."
}
