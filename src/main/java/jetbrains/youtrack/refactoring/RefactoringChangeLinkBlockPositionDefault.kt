/*
 * One-time refactoring that sets showLinksUnderDescription on every user profile, in batches. Any
 * Throwable is logged and swallowed, and in that case markApplied is skipped.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.persistent.XdUserProfile
import mu.KLogging

class RefactoringChangeLinkBlockPositionDefault : XdRefactoring() {

    companion object : KLogging()

    override fun apply() {
        try {
            XdUserProfile.all().processInBatches("Changing link block position defaults: %d") {
                it.showLinksUnderDescription = true
            }

            markApplied()
        } catch (e: Throwable) {
            logger.error("User profile refactoring failed failed", e)
        }
    }
}
