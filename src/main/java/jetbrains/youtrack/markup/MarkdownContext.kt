/*
 * Wraps MarkdownProcessingContext.execute with default flags, so callers pass only the options
 * they change. The lambda is noinline because it is handed to that non-inline method.
 */
@file:JvmName("MarkdownProcessingContextKt")

package jetbrains.youtrack.markup

import jetbrains.youtrack.core.persistent.issue.XdIssue

inline fun <T> markdownContext(
        issue: XdIssue? = null,
        absoluteUrls: Boolean = false,
        noJs: Boolean = false,
        noCSS: Boolean = false,
        expandStacktraces: Boolean = false,
        noinline lambda: () -> T
): T {
    return markdownProcessingContext.execute(
            issue,
            absoluteUrls,
            noJs,
            noCSS,
            expandStacktraces,
            lambda
    )
}
