/*
 * Fills in an update method's documentation by handing it three separate objects for permissions,
 * description and sample. Only the sample object receives the container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class LocaleSettingsUpdate(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions(LocaleSettingsUpdatePermissions)
        update.doc(LocaleSettingsUpdateDoc)
        update.sample(LocaleSettingsUpdateSample(container))
    }
}
