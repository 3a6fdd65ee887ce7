/*
 * Supplies the CORS update sample's URI by reading a text file through the container instead of
 * returning a constant.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class UpdateRestSettingsUriFile(private val container: GapDocContainer) : (() -> kotlin.String) {
    override fun invoke(): String {
        return container.readFile("update-globalSettings-restSettings-request.txt")
    }
}
