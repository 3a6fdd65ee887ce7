/*
 * Returns a fixed description of the logo, ignoring the doc builder passed as its argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import kotlin.jvm.internal.Lambda

internal object LogoDocLambda : Lambda<Any>(1), (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Company logo that is used in YouTrack."
    }
}
