/*
 * Builds the Visual settings section the same way as SystemLanguageSectionDoc: a description
 * paragraph, then a Related Resources chapter that AppearanceRelatedResourcesChapterDoc fills.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

internal object VisualSettingsSectionDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(VisualSettingsDoc)

        doc.chapter(title = "Related Resources") { AppearanceRelatedResourcesChapterDoc(this) }
    }
}
