/*
 * Returns fixed text naming the write permission this change requires, ignoring the builder
 * argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object NotificationSettingsUpdatePermissions : (GapDocStringBuilder) -> Any {
    override fun invoke(caller: GapDocStringBuilder): Any {
        return "Requires permissions: Low-level Admin Write"
    }
}
