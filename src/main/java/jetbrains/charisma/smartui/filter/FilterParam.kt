package jetbrains.charisma.smartui.filter

import jetbrains.youtrack.api.parser.IFieldValue

/**
 * A value of the issue list's filter: the field value and the name it is shown by.
 */
class FilterParam(val filterField: IFieldValue<*>, val displayName: String)
