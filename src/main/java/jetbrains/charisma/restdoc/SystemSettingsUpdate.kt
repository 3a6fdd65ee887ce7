/*
 * Fills a method doc reference for updating system settings: permissions text, description text,
 * then a sample carrying request and response bodies, all sharing this container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class SystemSettingsUpdate(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override fun invoke(caller: GapMethodDocRef) {
        caller.permissions(SystemSettingsUpdatePermissions)
        caller.doc(SystemSettingsUpdateDescription)
        caller.sample(SystemSettingsUpdateSample(container))
    }
}
