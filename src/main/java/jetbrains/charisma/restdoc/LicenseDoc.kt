/*
 * Supplies the fixed one-sentence description of the license entity as a String; the builder
 * argument is never read.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object LicenseDoc: Function1<GapDocStringBuilder,String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Represents the current license of the YouTrack service."
    }
}
