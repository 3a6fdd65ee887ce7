/*
 * One-time refactoring that sets the delete-issues retention to 15 days, stored as 1,296,000,000
 * milliseconds, then marks itself applied.
 */
package jetbrains.youtrack.refactoring

import java.util.concurrent.TimeUnit
import jetbrains.youtrack.core.persistent.issue.XdDeleteIssuesConfig

class RefactoringAdjustDeleteIssueRetention: XdRefactoring() {

    override fun apply() {
        XdDeleteIssuesConfig.get().retentionMillis = TimeUnit.DAYS.toMillis(15)
        markApplied()
    }
}
