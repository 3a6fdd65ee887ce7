/*
 * Returns an HTML anchor to the REST CORS settings page for use as list item content and ignores
 * its builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object RestCorsSettingsLink : Function1<GapDocStringBuilder, String> {
    override fun invoke(list: GapDocStringBuilder): String = "<a href=\"resource-api-admin-globalSettings-restSettings.xml\">Rest CORS Settings</a>"
}
