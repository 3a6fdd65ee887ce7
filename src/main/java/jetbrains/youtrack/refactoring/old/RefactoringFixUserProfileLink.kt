/*
 * Repairs user profiles whose user link is empty. Each one is pointed back at the first user whose
 * profile link targets it, and profiles that no user claims are deleted before the refactoring is
 * marked applied.
 */
package jetbrains.youtrack.refactoring.old

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdUserProfile
import jetbrains.youtrack.persistent.profile
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import mu.KLogging

class RefactoringFixUserProfileLink : XdRefactoring() {
    companion object : KLogging()

    override fun apply(meta: XdApplicationMetaData) {
        // profiles without a user get relinked to the user pointing at them, or deleted if there is none
        XdUserProfile.filter { it.user eq null }.asSequence().forEach { profile ->
            val user = XdUser.filter { it.profile eq profile }.firstOrNull()
            if (user == null) {
                profile.delete()
            } else {
                profile.user = user
            }
        }
        markApplied()
    }

    override val name get() = "jetbrains.charisma.refactoring.RefactoringFixUserProfileLink"
}
