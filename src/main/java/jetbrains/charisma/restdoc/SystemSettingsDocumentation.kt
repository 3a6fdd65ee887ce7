package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.p

/**
 * The description paragraph is called before the Related Resources chapter.
 */
val systemSettingsDocumentation: GapDocStringBuilder.() -> Unit = {
    p { systemSettingsDescription() }
    // the first parameter of chapter is left at its default
    chapter(title = "Related Resources") { relatedResourcesChapter() }
}
