/*
 * Wraps XdIssue.isUpdateEnabled as a toggle with inverted meaning: turning it on disables issue
 * updates, and turning it off re-enables them.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.api.application.ThreadLocalToggle
import jetbrains.youtrack.core.persistent.issue.XdIssue

object IssueUpdateDisabled : ThreadLocalToggle {

    override val isOn: Boolean get() = !XdIssue.isUpdateEnabled

    override fun on() { XdIssue.isUpdateEnabled = false }

    override fun off() { XdIssue.isUpdateEnabled = true }
}
