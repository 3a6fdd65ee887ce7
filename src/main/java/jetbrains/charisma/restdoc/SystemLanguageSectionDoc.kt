/*
 * Builds the System Language section: it writes the description paragraph first, then a Related
 * Resources chapter whose body LocaleRelatedResourcesChapterDoc fills.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

internal object SystemLanguageSectionDoc : (GapDocStringBuilder) -> Unit {
    override fun invoke(doc: GapDocStringBuilder) {
        doc.p(SystemLanguageDoc)

        doc.chapter(title = "Related Resources") { LocaleRelatedResourcesChapterDoc(this) }
    }
}
