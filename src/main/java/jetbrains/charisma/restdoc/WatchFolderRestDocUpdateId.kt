/*
 * Each call returns the id path segment description given at construction, unchanged.
 */
package jetbrains.charisma.restdoc

class WatchFolderRestDocUpdateId(private val idDescription: String) : Function0<String> {

    override fun invoke(): String {
        return idDescription
    }
}
