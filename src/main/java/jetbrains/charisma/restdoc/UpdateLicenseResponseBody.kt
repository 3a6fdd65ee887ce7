/*
 * Produces the sample license-update response body by having the held container read
 * update-globalSettings-license-response.json each time it is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UpdateLicenseResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("update-globalSettings-license-response.json")
    }
}
