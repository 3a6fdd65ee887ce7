/*
 * Holds the upper bound the search page resource clamps requested page sizes to.
 */
package jetbrains.charisma.persistent.issue

val MAX_PAGE_SIZE = 1000
