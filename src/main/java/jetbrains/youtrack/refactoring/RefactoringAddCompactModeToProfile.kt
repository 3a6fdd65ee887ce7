/*
 * Sets display defaults on every user profile in batches: compact mode is the inverse of
 * simplified UI, and sidebar width is 240 for simplified UI, otherwise 300.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdUserProfile

open class RefactoringAddCompactModeToProfile : XdRefactoring() {

    override val name: String
        get() = super.name + "_1"

    override fun apply() {
        XdUserProfile.all().processInBatches("Compact mode set in %d profiles") { profile ->
            profile.compactMode = !profile.useSimplifiedUI
            profile.expandChangesInActivityStream = true
            profile.sivSidebarWidth = if (profile.useSimplifiedUI) 240 else 300
        }
        markApplied()
    }
}
