/*
 * Declares a callback that receives a source issue and its copy target.
 */
package jetbrains.charisma.plugin

import jetbrains.youtrack.core.persistent.issue.XdIssue

interface XdIssueCopyHandler {
    fun handle(from: XdIssue, to: XdIssue)
}
