/*
 * Builds the Appearance related-resources chapter: an intro paragraph first, then a list whose
 * items come from AppearanceSettingsListDoc.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object AppearanceRelatedResourcesChapterDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(chapter: GapDocStringBuilder) {
        chapter.p(AppearanceResourcesIntroDoc)

        // The lambda runs with the list builder as its receiver.
        chapter.list { AppearanceSettingsListDoc(this) }
    }
}
