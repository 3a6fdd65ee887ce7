/*
 * Supplies the permissions text for the tag-update method as a fixed string and ignores the
 * builder it is passed.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderRestDocUpdatePermissions : Function1<GapDocStringBuilder, Any> {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "To update a tag, the user should be either its owner or be a part of the user group that can edit this tag."
    }
}
