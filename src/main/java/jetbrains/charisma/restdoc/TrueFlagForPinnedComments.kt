/*
 * Supplies a flag lambda for pinned comments that always returns true.
 */
package jetbrains.charisma.restdoc

internal val pinnedCommentsFlag: () -> Boolean = { true }
