/*
 * A migration that removes every starred issue from the guest user's star tag, logging the count
 * when there were any, then marks itself applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdApplicationMetaData
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.size
import kotlinx.dnq.toXd
import mu.KLogging

class RefactoringUnstarAllIssuesForGuest : XdRefactoring() {
    override fun apply(meta: XdApplicationMetaData) {
        val guest = userService.getGuest()
        val tag = starService.findStar(guest)
        val issues = tag?.issues
        // If the guest has no star tag, nothing is cleared, but the migration is still marked
        // applied.
        if (issues != null) {
            if (issues.isNotEmpty()) {
                logger.info("Guest user has ${issues.size()} issues starred, cleaning them up")
            }

            issues.clear()
        }
        markApplied()
    }

    companion object : KLogging()
}
