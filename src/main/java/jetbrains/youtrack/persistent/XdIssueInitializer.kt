/*
 * Wraps a caller's issue initializer. Each call sets the stored reporter and project, runs doInit,
 * and then runs the caller's initializer last, so that initializer can overwrite the values set
 * here.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.issue.XdIssue

class XdIssueInitializer(
    private val reporter: XdUser,
    private val project: XdProject,
    private val initializer: (XdIssue) -> Unit
) : (XdIssue) -> Unit {
    override fun invoke(issue: XdIssue) {
        issue.reporter = reporter
        issue.project = project
        issue.doInit()
        initializer(issue)
    }
}
