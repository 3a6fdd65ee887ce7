/*
 * Returns fixed text describing the SSL key name field; the builder is not read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object StorageEntryNameDoc: Function1<GapDocStringBuilder,String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Name of the SSL key."
    }
}
