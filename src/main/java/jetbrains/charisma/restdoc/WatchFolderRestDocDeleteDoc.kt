/*
 * Supplies the fixed description text for the delete method; the passed builder is not used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object WatchFolderRestDocDeleteDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Delete a tag with the specified ID."
    }
}
