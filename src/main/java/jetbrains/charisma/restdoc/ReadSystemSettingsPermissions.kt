/*
 * Supplies the fixed permission note for reading System settings, which names Low-level Admin Read
 * as the required permission.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ReadSystemSettingsPermissions : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Requires permissions: Low-level Admin Read"
    }
}
