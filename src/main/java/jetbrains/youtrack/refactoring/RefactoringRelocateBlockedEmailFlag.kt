/*
 * Copies each user's emailBlocked entity property into their profile and, for blocked users, also
 * sets a block reason.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.profile

class RefactoringRelocateBlockedEmailFlag : XdRefactoring() {

    override fun apply() {
        processInBatches(XdUser.all(), "Relocating blocked email flag for %d user") {
            // Any value other than Boolean true, including a missing property, gives false.
            it.profile.emailBlocked = it.entity.getProperty("emailBlocked") == true
            if (it.entity.getProperty("emailBlocked") == true) {
                it.profile.emailBlocked = true
                it.profile.emailBlockReason = "Notifications cannot be delivered to this email. Email is blocked."
            }
        }
        markApplied()
    }
}
