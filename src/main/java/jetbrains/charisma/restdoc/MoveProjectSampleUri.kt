/*
 * Returns the sample request URI for the move-project documentation sample.
 */
package jetbrains.charisma.restdoc

internal val moveProjectSampleUri: () -> String = {
    "https://example.youtrack.cloud/api/issues/SP-8/project?fields=id,name,shortName"
}
