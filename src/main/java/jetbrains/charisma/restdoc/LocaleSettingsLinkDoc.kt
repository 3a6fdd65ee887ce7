/*
 * Returns a fixed HTML anchor to the Locale Settings resource page as list item text.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleSettingsLinkDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(li: GapDocStringBuilder): Any = "<a href=\"resource-api-admin-globalSettings-localeSettings.xml\">Locale Settings</a>"
}
