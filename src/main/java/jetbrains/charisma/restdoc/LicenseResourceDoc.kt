/*
 * Supplies a fixed description of the license resource, returning the same sentence for any
 * GapDocStringBuilder passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object LicenseResourceDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "This resource lets you work with the license of your YouTrack service."
    }
}
