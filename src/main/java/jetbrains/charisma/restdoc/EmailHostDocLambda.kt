/*
 * Returns a fixed description of the mail server host, whatever doc builder is passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object EmailHostDocLambda : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Mail server that is used for notification."
    }
}
