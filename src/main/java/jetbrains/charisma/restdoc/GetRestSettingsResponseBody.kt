/*
 * Supplies the read sample's response body by reading a JSON file through the container each time
 * it is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetRestSettingsResponseBody(private val container: GapDocContainer) : (() -> kotlin.String) {
    override fun invoke(): String {
        return container.readFile("get-globalSettings-restSettings-response.json")
    }
}
