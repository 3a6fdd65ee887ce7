/*
 * Returns a fixed description of the sender address, ignoring the doc builder it receives.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object EmailFromDocLambda : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "From address."
    }
}
