package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

/**
 * Call order puts the intro paragraph before the related resource list.
 */
val relatedResourcesChapter: GapDocStringBuilder.() -> Unit = {
    p { relatedResourcesIntro() }
    list { relatedResourcesList() }
}
