/*
 * Supplies fixed text describing the GlobalSettings ID, returned unchanged for any
 * GapDocStringBuilder passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object GlobalSettingsIdDoc : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "The ID of the GlobalSettings."
    }
}
