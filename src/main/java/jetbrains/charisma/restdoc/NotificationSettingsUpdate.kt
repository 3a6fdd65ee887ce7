/*
 * Fills in the documentation entry for updating notification settings. It registers permission
 * text, then description text, then the sample, and passes the container only to the sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class NotificationSettingsUpdate(private val container: GapDocContainer) : ((GapMethodDocRef) -> Unit) {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(NotificationSettingsUpdatePermissions)
        method.doc(NotificationSettingsDoc)
        method.sample(NotificationSettingsSample(container))
    }
}
