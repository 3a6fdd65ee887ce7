/*
 * Produces the tag-update sample's request body by reading a JSON file by name through the
 * container given at construction.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class WatchFolderRestDocUpdateSampleRequestBody(private val container: GapDocContainer) : Function0<String> {
    override fun invoke(): String {
        return container.readFile("update-issueTags-id-request.json")
    }
}
