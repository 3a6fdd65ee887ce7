/*
 * Member reference to Tag's tagSharingSettings, not tied to one tag.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.Tag

val TagSharingSettingsRef = Tag::tagSharingSettings
