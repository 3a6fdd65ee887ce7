/*
 * Returns a fixed sentence that introduces the related resources list, and ignores the builder it
 * receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object RelatedResourcesIntroDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Below you can find the list of resources that let you work with this entity."
    }
}
