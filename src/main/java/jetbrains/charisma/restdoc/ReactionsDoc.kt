/*
 * Supplies the one-sentence description of the comment reactions resource and ignores the builder
 * argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object ReactionsDoc : Function1<GapDocStringBuilder, Any> {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "This resource lets you work with reactions to an issue comment."
    }
}
