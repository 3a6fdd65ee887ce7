/*
 * Adds one list item, the Locale Settings link; LocaleRelatedResourcesChapterDoc calls it inside
 * its list block.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

internal object LocaleSettingsListDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(list: GapDocStringBuilder) {
        list.li(LocaleSettingsLinkDoc)
    }
}
