/*
 * Supplies a flag lambda for the parent issue that always returns true.
 */
package jetbrains.charisma.restdoc

internal val parentIssueFlag: () -> Boolean = { true }
