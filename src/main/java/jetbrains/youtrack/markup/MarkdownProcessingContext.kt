/*
 * Holds per-thread Markdown rendering options that code reads while execute runs its lambda.
 * execute sets the options, runs the lambda, and in finally restores each option to its default
 * and zeroes checkboxCounter. This happens even if the lambda throws, so a reused thread does not
 * see stale state.
 */
package jetbrains.youtrack.markup

import jetbrains.charisma.main.threadLocal
import jetbrains.youtrack.core.persistent.issue.XdIssue

import org.springframework.stereotype.Component

@Component
class MarkdownProcessingContext {
    var issue by threadLocal<XdIssue?>(null)
        private set
    var absoluteUrls by threadLocal(false)
        private set
    var noJs by threadLocal(false)
        private set
    var noCss by threadLocal(false)
        private set
    var expandStacktraces by threadLocal(false)
        private set
    /**
     * execute does not initialize this counter but resets it to 0 when it finishes. The internal
     * setter limits writes to this module.
     */
    var checkboxCounter by threadLocal<Int?>(0)
        internal set

    fun <T> execute(
            issue: XdIssue?,
            absoluteUrls: Boolean,
            noJs: Boolean,
            noCSS: Boolean,
            expandStacktraces: Boolean,
            lambda: () -> T
    ): T {
        try {
            this.issue = issue
            this.absoluteUrls = absoluteUrls
            this.noJs = noJs
            this.noCss = noCSS
            this.expandStacktraces = expandStacktraces
            return lambda()
        } finally {
            this.issue = null
            this.absoluteUrls = false
            this.noJs = false
            this.noCss = false
            this.expandStacktraces = false
            this.checkboxCounter = 0
        }
    }
}
