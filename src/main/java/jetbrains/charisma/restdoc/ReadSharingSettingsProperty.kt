package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.Tag
import kotlin.reflect.KProperty1

/**
 * This is the replacement attribute that VisibleForDoc points readers to.
 */
internal val readSharingSettingsProperty: KProperty1<Tag, Any?> = Tag::readSharingSettings
