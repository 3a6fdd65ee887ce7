/*
 * Deletes every user except the guest and the members of one named group, in passes of shrinking
 * batch size with a transaction per batch. It runs only when the configuration parameter is true.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.query.drop
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.size
import kotlinx.dnq.query.take
import kotlinx.dnq.query.toList
import mu.KLogging

class RefactoringDropJobsUsers : XdRefactoring() {

    companion object : KLogging()

    override fun requireTnx(): Boolean = false

    override fun shouldApply(): Boolean {
        // parseBoolean is true only for the string true in any letter case, and false when the
        // parameter is unset.
        return java.lang.Boolean.parseBoolean(ConfigurationParameter.getParameter("jetbrains.youtrack.jobs.dropUsers"))
    }

    override fun apply() {
        // A batch that throws is skipped whole, so each later pass rebuilds the user set and
        // retries what is left in smaller groups, down to single users.
        dropUsersInBatches(1000)
        dropUsersInBatches(100)
        dropUsersInBatches(50)
        dropUsersInBatches(15)
        dropUsersInBatches(5)
        dropUsersInBatches(1)
    }

    private fun dropUsersInBatches(batchSize: Int) {
        logger.info("Removing users in batches of $batchSize")
        val usersToRemove = getUsersToRemove()

        val total = transactional {
            usersToRemove.size()
        }
        var processed = 0
        var failed = 0
        // Deleted users leave the query, so the offset only skips failed batches. Example: 2300
        // users, batch 1000, second batch fails; the third iteration drops 1000 and deletes the
        // last 300, processed hits 3000, and 1000 remain for the next pass.
        while (processed < total) {
            try {
                transactional {
                    usersToRemove.drop(failed).take(batchSize).toList().forEach { it.delete() }
                }
            } catch (e: Exception) {
                failed += batchSize
            }
            processed += batchSize
            if (processed % (batchSize * 25) == 0) {
                logger.info("${processed - failed} users removed")
            }
        }
        logger.info("Batch user removal completed")
    }

    private fun getUsersToRemove() = transactional {
        // A missing group throws before this pass deletes anything.
        val jbTeam = XdUserGroup.find("jetbrains-team")
                ?: throw IllegalStateException("No jetbrains-team group found")
        XdUser.allUsers.exclude(jbTeam.users).exclude(userService.guest)
    }
}
