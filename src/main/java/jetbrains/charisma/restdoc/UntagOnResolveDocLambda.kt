/*
 * Returns fixed documentation text, containing an HTML code tag, for the flag that removes a tag
 * from an issue once it is resolved; the builder is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UntagOnResolveDocLambda : (GapDocStringBuilder) -> (String) {
    override fun invoke(builder: GapDocStringBuilder): String = "If <code>true</code>, this tag will be automatically removed from an issue when the issue is resolved."
}
