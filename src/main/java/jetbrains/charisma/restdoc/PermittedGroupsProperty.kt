package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.TagSharingSettings
import kotlin.reflect.KProperty1

/**
 * Declared as Any? so the property's own element type stays hidden.
 */
internal val permittedGroupsProperty: KProperty1<TagSharingSettings, Any?> = TagSharingSettings::permittedGroups
