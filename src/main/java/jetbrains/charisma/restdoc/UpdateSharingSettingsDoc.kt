/*
 * Returns fixed documentation text for a watch folder's update sharing settings. When only the
 * owner may update the folder, the property is shown as an empty array.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdateSharingSettingsDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Users and groups that can update this watch folder. If only the folder's owner can " +
               "update it, this property contains an empty array."
    }
}
