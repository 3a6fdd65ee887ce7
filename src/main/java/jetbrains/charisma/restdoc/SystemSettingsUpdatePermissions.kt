/*
 * Returns fixed text naming the write permission needed, worded the same as the notification
 * update permission.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SystemSettingsUpdatePermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(caller: GapDocStringBuilder): Any {
        return "Requires permissions: Low-level Admin Write"
    }
}
