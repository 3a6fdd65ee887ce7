/*
 * Supplies the fixed request URI shown in the delete sample.
 */
package jetbrains.charisma.restdoc

object WatchFolderRestDocDeleteSampleUri : () -> String {
    override fun invoke(): String {
        return "https://example.youtrack.cloud/api/tags/6-16"
    }
}
