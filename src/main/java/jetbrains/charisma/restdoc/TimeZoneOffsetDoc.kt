/*
 * Returns fixed text stating that the time zone offset is measured in minutes; the builder is
 * unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object TimeZoneOffsetDoc: Function1<GapDocStringBuilder,String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Time zone offset in minutes."
    }
}
