package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.TagSharingSettings
import kotlin.reflect.KProperty1

/**
 * Reference to permittedUsers, widened to Any? like permittedGroupsProperty.
 */
internal val permittedUsersProperty: KProperty1<TagSharingSettings, Any?> = TagSharingSettings::permittedUsers
