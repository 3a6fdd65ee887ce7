/*
 * Provides the sample URI for adding a tag to an issue.
 */
package jetbrains.charisma.restdoc

object AddTagUri : () -> String {
    /**
     * The fields parameter names the tag attributes the sample response is meant to show.
     */
    override fun invoke() =
        "https://example.youtrack.cloud/api/issues/NP-12/tags?fields=id,name,owner(login,name),visibleFor(name,id)"
}
