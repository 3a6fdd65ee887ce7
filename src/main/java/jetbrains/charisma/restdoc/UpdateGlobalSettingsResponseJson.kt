/*
 * Supplies the sample response body for updating global settings by reading a JSON file through
 * the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UpdateGlobalSettingsResponseJson(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("update-globalSettings-response.json")
    }
}
