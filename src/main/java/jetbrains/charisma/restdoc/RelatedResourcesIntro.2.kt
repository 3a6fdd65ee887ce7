package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Lead-in sentence that relatedResourcesChapter puts in the paragraph before the list.
 */
val relatedResourcesIntro: GapDocStringBuilder.() -> Any = {
    "Below you can find the list of resources that let you work with this entity."
}
