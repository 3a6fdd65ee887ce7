package jetbrains.youtrack.api.parser

/**
 * How date values are grouped when issues are counted by a date field.
 */
interface DateGrouping
