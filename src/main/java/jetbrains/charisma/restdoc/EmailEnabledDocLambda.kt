/*
 * Ignores the doc builder it is passed and always returns a fixed description of the email enabled
 * flag.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object EmailEnabledDocLambda : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "true if email notifications are enabled, otherwise false."
    }
}
