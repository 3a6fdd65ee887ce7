/*
 * Returns fixed text describing the database ID of TagSharingSettings, and ignores the builder it
 * receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TagSharingSettingsIdDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The database ID of the TagSharingSettings."
    }
}
