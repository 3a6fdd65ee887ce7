/*
 * Lazily supplies the example request URI that the delete sample uses.
 */
package jetbrains.charisma.restdoc

internal val SavedSearchDeleteUri: () -> String = {
    "https://example.youtrack.cloud/api/savedQueries/51-33"
}
