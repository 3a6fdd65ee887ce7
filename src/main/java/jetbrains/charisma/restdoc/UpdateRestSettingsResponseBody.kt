/*
 * Supplies the CORS update sample's response body by reading a JSON file through the container on
 * each call.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class UpdateRestSettingsResponseBody(private val container: GapDocContainer) : (() -> kotlin.String) {
    override fun invoke(): String {
        return container.readFile("update-globalSettings-restSettings-response.json")
    }
}
