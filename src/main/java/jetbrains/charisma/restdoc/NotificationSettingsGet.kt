/*
 * Fills a method doc reference for reading notification settings: first the permissions text, then
 * the description text, then a sample that shares this container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class NotificationSettingsGet(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override fun invoke(caller: GapMethodDocRef) {
        caller.permissions(NotificationSettingsGetPermissions)
        caller.doc(NotificationSettingsGetDescription)
        caller.sample(NotificationSettingsGetSample(container))
    }
}
