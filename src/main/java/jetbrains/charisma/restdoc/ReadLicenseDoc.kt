/*
 * Supplies the fixed one-sentence description of the operation that reads the license, ignoring
 * nothing but returning constant text.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ReadLicenseDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Read the license of your YouTrack service."
    }
}
