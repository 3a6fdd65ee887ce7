package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.Tag
import kotlin.reflect.KProperty1

/**
 * Points at the deprecated visibleFor; VisibleForDoc names readSharingSettings instead.
 */
internal val visibleForProperty: KProperty1<Tag, Any?> = Tag::visibleFor
