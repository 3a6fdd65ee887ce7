/*
 * Returns the sample response text for the update by reading a named JSON file through the
 * container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class SystemSettingsUpdateSampleResponse(val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("update-globalSettings-system-response.json")
    }
}
