/*
 * Fills a method doc reference for reading system settings: passes ReadSystemSettingsPermissions
 * and ReadSystemSettingsDoc, then a sample built on this container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class SystemSettingsGet(val container: GapDocContainer) : (GapMethodDocRef) -> Unit {

    override fun invoke(caller: GapMethodDocRef) {
        caller.permissions(ReadSystemSettingsPermissions)
        caller.doc(ReadSystemSettingsDoc)
        caller.sample(SystemSettingsGetSample(container))
    }
}
