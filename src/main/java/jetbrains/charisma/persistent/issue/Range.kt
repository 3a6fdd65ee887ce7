/*
 * Read-only resource with the id "range" that exposes start and end as startOffset and endOffset.
 * Both default to -1 when not given.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate

open class Range(internal val start: Int = -1, internal val end: Int = -1) : DelegateProvider<Range>() {

    override val id: String get() = "range"
    open val startOffset by readOnlyDelegate { start }
    open val endOffset by readOnlyDelegate { end }

    override fun isAccessible(): Boolean = true
}
