/*
 * Deletes all watch rules of every super user and of the user whose login is guest, logging each
 * non-empty deletion, then marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.user.XdSuperUser
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.watchRules
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import mu.KLogging

class RefactoringDeleteWatchRules : XdRefactoring() {
  override fun apply() {
    XdSuperUser.all().toList().forEach { user ->
      val rules = user.watchRules.toList()
      // The rules were copied into a list, so deleting them does not change the collection being
      // iterated.
      if (rules.isNotEmpty()) {
        logger.info { "Deleted ${rules.size} watch rules for user ${user.login}" }
        rules.forEach { it.delete() }
      }
    }
    // If no guest user exists, this step is skipped.
    XdUser.query(XdUser::login eq "guest").firstOrNull()?.let { guest ->
      val rules = guest.watchRules.toList()
      if (rules.isNotEmpty()) {
        logger.info { "Deleted ${rules.size} watch rules for guest" }
        rules.forEach { it.delete() }
      }
    }
    markApplied()
  }

  companion object : KLogging()
}
