/*
 * One-time refactoring that, in batches, sets every user profile's UI theme to "default" and turns
 * on distraction-free mode, natural comment order and comments in the activity stream, then marks
 * itself applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdUserProfile

class RefactoringAddFieldsToProfile : XdRefactoring() {
    override val name: String
        get() = "Add UI customization fields to user profiles"

    override fun apply() {
        XdUserProfile.all().processInBatches("Adding UI customizations to user profiles : %d") {
            it.uiTheme = "default"
            it.distractionFreeMode = true
            it.naturalCommentsOrder = true
            it.showCommentsInActivityStream = true
        }
        markApplied()
    }
}
