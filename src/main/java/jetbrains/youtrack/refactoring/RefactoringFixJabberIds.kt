/*
 * Clears a user's Jabber account name when it contains no "@", logging each removal, then marks
 * the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.user.XdUser
import mu.KLogging

class RefactoringFixJabberIds : XdRefactoring() {

    override fun apply() {
        XdUser.all().processInBatches("Checking user account jabber ids: %d") { user ->
            val jabberAccountName = user.jabberAccountName
            // Null names are left alone, and any name with an "@" anywhere in it is kept.
            if (jabberAccountName != null && !jabberAccountName.contains("@")) {
                logger.info("Removing Jabber id with no local part '${user.jabberAccountName}' from user '${user.login}'")
                user.jabberAccountName = null
            }
        }
        markApplied()
    }

    companion object : KLogging()
}
