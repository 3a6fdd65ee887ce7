/*
 * Returns a fixed HTML anchor to the Appearance Settings resource page as list item text, and
 * ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AppearanceSettingsLinkDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(li: GapDocStringBuilder): Any = "<a href=\"resource-api-admin-globalSettings-appearanceSettings.xml\">Appearance Settings</a>"
}
