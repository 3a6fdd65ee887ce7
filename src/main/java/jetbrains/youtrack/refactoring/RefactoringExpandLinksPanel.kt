/*
 * Sets linksPanelExpanded to true on every user profile, in batches with a progress count logged,
 * then marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdUserProfile

class RefactoringExpandLinksPanel : XdRefactoring() {
    override val name get() = "Expand links panel with flag in user profiles"

    override fun apply() {
        processInBatches(XdUserProfile.all(),
                "Expanding links panel with flag in user profiles : %d")
        { profile ->
            profile.linksPanelExpanded = true
        }

        markApplied()
    }
}
