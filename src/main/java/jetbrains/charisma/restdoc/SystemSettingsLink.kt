/*
 * Supplies an HTML anchor string that links to the System Settings resource page.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val systemSettingsLink: GapDocStringBuilder.() -> Any = {
    "<a href=\"resource-api-admin-globalSettings-systemSettings.xml\">System Settings</a>"
}
