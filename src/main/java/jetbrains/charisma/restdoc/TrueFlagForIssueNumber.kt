/*
 * Supplies a flag lambda for the issue number that always returns true.
 */
package jetbrains.charisma.restdoc

internal val issueNumberFlag: () -> Boolean = { true }
