/*
 * Returns a fixed description of the allowedOrigins collection and never reads the builder it is
 * passed.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object AllowedOriginsDescription : Function1<GapDocStringBuilder, String> {
    override fun invoke(doc: GapDocStringBuilder): String = "Origins that are allowed for cross-origin requests."
}
