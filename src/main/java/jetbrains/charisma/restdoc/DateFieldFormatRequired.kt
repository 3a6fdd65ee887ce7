/*
 * Supplies a no-argument lambda that returns true on every call.
 */
package jetbrains.charisma.restdoc

val dateFieldFormatRequired: () -> Boolean = { true }
