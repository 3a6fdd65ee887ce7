/*
 * Provides the sample URI for removing a tag, which carries no fields parameter.
 */
package jetbrains.charisma.restdoc

object RemoveTagUri : () -> String {
    override fun invoke() = "https://example.youtrack.cloud/api/issues/NP-12/tags/146-25"
}
