/*
 * Sets issuesTableViewMode and sidebarQuickViewMode on each user profile that has useSimplifiedUI
 * set. The profiles are read in their own transaction and updated in transactional batches of
 * 1,000, and then the refactoring is marked applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdUserProfile
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import mu.KLogging

class RefactoringSplitUserProfileFlags : XdRefactoring() {
    /**
     * apply opens its own transactions for the read, the batches and markApplied.
     */
    override fun requireTnx(): Boolean = false

    companion object : KLogging()

    override fun apply() {
        val useSimplifiedUIProfiles = transactional {
            XdUserProfile.query(XdUserProfile::useSimplifiedUI eq true).toList()
        }

        useSimplifiedUIProfiles.processInTransactionalBatches(1_000, {
            processed -> logger.info { "Split appearance flags in $processed out of ${useSimplifiedUIProfiles.size} user profiles" }
        }) {
            it.issuesTableViewMode = true
            it.sidebarQuickViewMode = true
        }

        transactional {
            markApplied()
        }
    }
}
