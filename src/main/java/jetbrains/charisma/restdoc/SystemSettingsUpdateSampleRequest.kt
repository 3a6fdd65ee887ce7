/*
 * Returns the sample request text by reading a named JSON file through the held container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class SystemSettingsUpdateSampleRequest(val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("update-globalSettings-system-request.json")
    }
}
