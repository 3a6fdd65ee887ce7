/*
 * Provides the sample URI for reading one tag of an issue.
 */
package jetbrains.charisma.restdoc

object GetTagUri : () -> String {
    /**
     * The fields parameter leaves out the top-level id that the add-tag URI asks for.
     */
    override fun invoke() =
        "https://example.youtrack.cloud/api/issues/NP-12/tags/146-13?fields=name,owner(login,name),visibleFor(name,id)"
}
