/*
 * Supplies a flag lambda for the issue project that always returns true.
 */
package jetbrains.charisma.restdoc

internal val issueProjectFlag: () -> Boolean = { true }
