/*
 * Returns fixed permission-requirement text for the update method and ignores the builder it
 * receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdatePermissions : ((GapDocStringBuilder) -> Any) {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Requires permissions: Low-level Admin Write"
    }
}
