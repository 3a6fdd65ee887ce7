/*
 * Reads the update sample's response body from a fixed JSON file through the container on every
 * call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class WatchFolderRestDocUpdateResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("update-issueTags-id-response.json")
    }

}
