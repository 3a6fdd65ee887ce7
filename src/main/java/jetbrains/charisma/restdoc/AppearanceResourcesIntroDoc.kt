/*
 * Supplies the fixed intro sentence that AppearanceRelatedResourcesChapterDoc writes as its
 * opening paragraph, and ignores the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AppearanceResourcesIntroDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(p: GapDocStringBuilder): Any = "Below you can find the list of resources that let you work with this entity."
}
