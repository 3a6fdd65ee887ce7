/*
 * Adds one list item, the Appearance Settings link, to the given list builder;
 * AppearanceRelatedResourcesChapterDoc calls it inside its list block.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

internal object AppearanceSettingsListDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(list: GapDocStringBuilder) {
        list.li(AppearanceSettingsLinkDoc)
    }
}
