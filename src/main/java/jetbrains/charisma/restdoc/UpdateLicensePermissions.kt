/*
 * Supplies the fixed permission note for changing the license, which names Low-level Admin Write
 * as the required permission.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UpdateLicensePermissions : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String {
        return "Requires permissions: Low-level Admin Write"
    }
}
