/*
 * Returns the fixed title for the issue project resource documentation.
 */
package jetbrains.charisma.restdoc

internal val issueProjectTitle: () -> String = { "Issue Project" }
