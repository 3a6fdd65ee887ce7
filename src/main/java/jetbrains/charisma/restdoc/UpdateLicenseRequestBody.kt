/*
 * Produces the sample license-update request body by having the held container read
 * update-globalSettings-license-request.json each time it is invoked.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UpdateLicenseRequestBody(private val container: GapDocContainer) : () -> String {
    override fun invoke(): String {
        return container.readFile("update-globalSettings-license-request.json")
    }
}
