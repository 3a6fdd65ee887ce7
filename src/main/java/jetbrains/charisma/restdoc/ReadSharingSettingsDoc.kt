/*
 * Returns fixed documentation text for a watch folder's read sharing settings. A folder visible
 * only to its owner is shown as an empty array.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ReadSharingSettingsDoc : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Users and groups that can see this watch folder. If the folder is visible " +
               "only to its owner, this property contains an empty array."
    }
}
