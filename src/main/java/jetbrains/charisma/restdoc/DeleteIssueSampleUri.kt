/*
 * Gives the fixed example request URI shown in the delete sample.
 */
package jetbrains.charisma.restdoc

internal object DeleteIssueSampleUri : () -> String {

    override operator fun invoke() = "https://example.youtrack.cloud/api/issues/2-5"
}
