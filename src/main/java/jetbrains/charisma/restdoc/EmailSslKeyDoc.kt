/*
 * Returns a fixed description of the SSL key field; the builder is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EmailSslKeyDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "SSL key to be used for accessing the mail server."
}
