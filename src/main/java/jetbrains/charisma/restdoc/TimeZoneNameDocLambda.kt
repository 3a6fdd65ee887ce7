/*
 * Returns a fixed description of the time zone name, ignoring the doc builder argument passed in.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object TimeZoneNameDocLambda : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The name of the time zone."
    }
}
