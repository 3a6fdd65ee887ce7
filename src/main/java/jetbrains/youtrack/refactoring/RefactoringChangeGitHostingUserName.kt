/*
 * One-time refactoring that localizes the git hosting integration user and marks itself applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.user.XdGitHostingIntegrationUser

class RefactoringChangeGitHostingUserName : XdRefactoring() {
    override fun apply() {
        XdGitHostingIntegrationUser.get().localize()
        markApplied()
    }
}
