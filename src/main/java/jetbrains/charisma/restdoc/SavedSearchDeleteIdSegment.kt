/*
 * Returns a lambda that yields the caller's id description text unchanged when invoked.
 */
package jetbrains.charisma.restdoc

internal fun SavedSearchDeleteIdSegment(
    idDescription: String,
): () -> String = {
    idDescription
}
