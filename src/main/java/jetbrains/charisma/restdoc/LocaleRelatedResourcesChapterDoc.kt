/*
 * Builds the locale related-resources chapter: an intro paragraph, then a list that
 * LocaleSettingsListDoc fills, with the list builder as receiver.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object LocaleRelatedResourcesChapterDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(chapter: GapDocStringBuilder) {
        chapter.p(LocaleResourcesIntroDoc)

        chapter.list { LocaleSettingsListDoc(this) }
    }
}
