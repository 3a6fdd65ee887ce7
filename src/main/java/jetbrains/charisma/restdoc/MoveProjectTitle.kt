/*
 * Returns the fixed title for the move-project documentation section.
 */
package jetbrains.charisma.restdoc

internal val moveProjectTitle: () -> String = { "Move Issue to Another Project" }
