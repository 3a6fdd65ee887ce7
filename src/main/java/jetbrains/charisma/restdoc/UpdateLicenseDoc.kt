/*
 * Supplies the fixed one-sentence description of the operation that changes the license, the same
 * on every call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdateLicenseDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Change the license of your YouTrack service."
    }
}
