/*
 * Returns fixed text naming the read permission this method needs; the builder is not used.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationSettingsGetPermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(caller: GapDocStringBuilder): Any {
        return "Requires permissions: Low-level Admin Read"
    }
}
