/*
 * Configures a method's documentation by attaching its permissions, its description and a sample
 * exchange.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class UpdateGlobalSettingsMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(UpdateSettingsPermissions)
        method.doc(UpdateSettingsDoc)
        // The sample gets this same container so that it can read its JSON files.
        method.sample(UpdateGlobalSettingsSample(container))
    }
}
