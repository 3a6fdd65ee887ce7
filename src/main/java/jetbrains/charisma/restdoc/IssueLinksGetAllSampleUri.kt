/*
 * Returns the fixed sample request URI, limited to the id, idReadable and summary fields.
 */
package jetbrains.charisma.restdoc

object IssueLinksGetAllSampleUri : () -> String {
    override fun invoke(): String {
        return "https://example.youtrack.cloud/api/issues/2-33/links/80-1s/issues?fields=id,idReadable,summary"
    }
}
