/*
 * Supplies the fixed permission text for the delete method, ignoring the builder; it states who
 * may delete the tag.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderRestDocDeletePermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(permissions: GapDocStringBuilder): Any {
        return "To delete a tag, the user should be either its owner or be a part of the user group that can edit this tag."
    }
}
