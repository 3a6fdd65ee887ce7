/*
 * Fills in the documentation entry for updating CORS settings. It adds permission text, then
 * description text, then a sample whose parts are read from the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class UpdateRestSettingsMethod(private val container: GapDocContainer) : ((GapMethodDocRef) -> Unit) {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(UpdatePermissions)
        method.doc(UpdateDoc)
        method.sample(UpdateRestSettingsSample(container))
    }
}
