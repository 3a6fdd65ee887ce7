/*
 * Member reference to Tag's updateSharingSettings, not bound to one tag.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.Tag

val UpdateSharingSettingsRef = Tag::updateSharingSettings
