package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

/**
 * Intro paragraph placed above the related-resources list; the builder argument is not used.
 */
internal object RelatedResourcesIntro : Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String = "Below you can find the list of resources that let you work with this entity."
}
