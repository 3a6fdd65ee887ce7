/*
 * Supplies the fixed intro sentence for LocaleRelatedResourcesChapterDoc. The text is the same as
 * the Appearance intro, and the builder is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object LocaleResourcesIntroDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(p: GapDocStringBuilder): Any = "Below you can find the list of resources that let you work with this entity."
}
