/*
 * Holds a stack trace's full text, and as its title the first line, cut at CRLF, LF or CR.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.CustomBlock

class StacktraceNode(stacktrace: String) : CustomBlock() {

    val stacktrace = stacktrace
    val title = Regex("\r\n|\n|\r").split(stacktrace, 2)[0]
}
