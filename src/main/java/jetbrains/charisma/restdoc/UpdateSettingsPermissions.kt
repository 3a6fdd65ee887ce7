/*
 * Returns the fixed permission note for the update method, which names Low-level Admin Write, and
 * ignores its builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdateSettingsPermissions : Function1<GapDocStringBuilder, String> {
    override fun invoke(permissions: GapDocStringBuilder): String = "Requires permissions: Low-level Admin Write"
}
