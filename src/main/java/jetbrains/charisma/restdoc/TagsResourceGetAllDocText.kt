/*
 * Description for the get-all-tags method, which returns only the tags visible to the current
 * user.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val TagsResourceGetAllDocText: GapDocStringBuilder.() -> Any = {
    "Get all tags that are visible to the current user."
}
