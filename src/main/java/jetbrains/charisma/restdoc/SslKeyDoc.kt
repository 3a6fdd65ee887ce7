/*
 * Returns a fixed description of the SSL key representation; the builder is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SslKeyDoc: Function1<GapDocStringBuilder,String> {
    override fun invoke(doc: GapDocStringBuilder): String {
        return "SSL key representation."
    }
}
