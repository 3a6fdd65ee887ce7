/*
 * Supplies the fixed description of the tag-update method. The builder argument is ignored, and
 * the string is returned as the result.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderRestDocUpdateDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Update settings of the tag with the specified ID."
    }
}
