/*
 * Produces the sample System settings response by having the held container read
 * get-globalSettings-system-response.json each time it is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class ReadSystemSettingsResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("get-globalSettings-system-response.json")
    }
}
