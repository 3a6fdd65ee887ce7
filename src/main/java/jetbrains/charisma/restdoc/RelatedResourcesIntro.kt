/*
 * Gives the related-resources intro sentence both as an object taking the builder as an argument
 * and as a receiver lambda typed to return Any; neither reads the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object RelatedResourcesIntro: Function1<GapDocStringBuilder,String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "Below you can find the list of resources that let you work with this entity."
    }
}

val relatedResourcesIntro: GapDocStringBuilder.() -> Any = {
    "Below you can find the list of resources that let you work with this entity."
}
