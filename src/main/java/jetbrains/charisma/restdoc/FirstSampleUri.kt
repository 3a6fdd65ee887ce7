/*
 * First sample URI: tag 6-4 issues with id, idReadable, summary.
 */
package jetbrains.charisma.restdoc

object FirstSampleUri : () -> String {
    override fun invoke() = "https://example.youtrack.cloud/api/tags/6-4/issues?fields=id,idReadable,summary"
}
