package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.Tag
import kotlin.reflect.KProperty1

/**
 * Deprecated field; UpdateableByDoc points readers to updateSharingSettings instead.
 */
internal val updateableByProperty: KProperty1<Tag, Any?> = Tag::updateableBy
