/*
 * Returns a fixed description of the mail server login; the builder is unused.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EmailLoginDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "Mail server login."
}
