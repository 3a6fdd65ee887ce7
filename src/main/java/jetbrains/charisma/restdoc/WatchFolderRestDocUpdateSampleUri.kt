/*
 * Gives the fixed URI of the tag-update sample, which names the fields requested in the response.
 */
package jetbrains.charisma.restdoc

object WatchFolderRestDocUpdateSampleUri : Function0<String> {
    override fun invoke(): String {
        return "https://example.youtrack.cloud/api/tags/6-4?fields=id,name,owner(login,name),visibleFor(name,id),issues(idReadable,summary)"
    }
}
