/*
 * Hands back the constructor's id description as the id path segment's text.
 */
package jetbrains.charisma.restdoc

class WatchFolderRestDocDeletePathSegment(private val idDescription: String) : () -> String {
    override fun invoke(): String {
        return idDescription
    }

}
