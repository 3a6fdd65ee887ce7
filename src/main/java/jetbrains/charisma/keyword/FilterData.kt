package jetbrains.charisma.keyword

import jetbrains.charisma.parser.filter.IMyFieldValue
import jetbrains.charisma.smartui.filter.FilterParam

/**
 * For fields that implement IMyFieldValue, shows the bound user's full name; any other field falls
 * back to displayName.
 */
val FilterParam.displayNameWithoutMe: String
    get() = if (filterField is IMyFieldValue<*>) (filterField as IMyFieldValue<*>).user.fullName else displayName
