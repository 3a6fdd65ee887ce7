/*
 * Reads the id of a TagSharingSettings entity and returns it as a nullable string.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.TagSharingSettings

object TagSharingSettingsIdProperty : (TagSharingSettings) -> String? {
    override fun invoke(target: TagSharingSettings): String? {
        return target.id
    }
}
