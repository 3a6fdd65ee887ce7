package jetbrains.charisma.parser.search

/**
 * The bean "usedValuesUtil"; no member of it is called in this module.
 */
interface UsedValuesUtil
