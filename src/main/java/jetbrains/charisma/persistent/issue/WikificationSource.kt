/*
 * Carries markup text to render, an optional issue for context, and a Markdown flag.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.boolean_
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class WikificationSource() : SingletonEntity() {
    var text by string()
    var issue by nullableDelegate<Issue>()
    /**
     * Defaults to false when the request omits it.
     */
    var usesMarkdown by boolean_ { false }
}
