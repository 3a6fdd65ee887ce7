/*
 * Returns a fixed description of the allowAllOrigins flag and never reads the builder it is
 * passed.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AllowAllOriginsDescription : Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String = "Indicates whether requests from all origins are allowed."
}
