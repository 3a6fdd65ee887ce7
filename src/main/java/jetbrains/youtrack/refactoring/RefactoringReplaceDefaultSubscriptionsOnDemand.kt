/*
 * An opt-in migration that turns the "commentedByMe" and "reportedByMe" default saved searches'
 * watch rules into per-user settings. It runs only when its configuration parameter is "true". For
 * each watch rule, it sets an auto-watch flag on the owner's profile, adds the matching issues to
 * the owner's star, and deletes the rule. Commented issues are handled before reported ones, and
 * then the refactoring is marked applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.watchfolder.DefaultSavedQueryProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.profile
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.mapDistinct
import mu.KLogging

class RefactoringReplaceDefaultSubscriptionsOnDemand : XdRefactoring() {
    /**
     * These getters look the bean up through ServiceLocator on every access, so nothing is cached.
     */
    private val commentedByMe get() = ServiceLocator.getBean("commentedByMe") as DefaultSavedQueryProvider
    private val reportedByMe get() = ServiceLocator.getBean("reportedByMe") as DefaultSavedQueryProvider

    companion object : KLogging() {
        private const val ON_DEMAND_PARAMETER_KEY = "jetbrains.youtrack.refactoring.replaceDefaultSubscriptionsByStar"
    }

    /**
     * Both the base check and the exact string "true" are required; any other parameter value
     * leaves the refactoring unapplied.
     */
    override fun shouldApply(): Boolean = super.shouldApply() && ConfigurationParameter.getParameter(ON_DEMAND_PARAMETER_KEY) == "true"

    override fun apply() {
        replaceCommentedByMeByStar()
        replaceReportedByMeByStar()
        markApplied()
    }

    private fun replaceCommentedByMeByStar() {
        replaceSubscriptionByAutoStar(
            commentedByMe.getOrCreateSavedQuery(),
            autoWatch = { user -> user.profile.notAutoWatchOnComment = false },
            starIssues = ::starCommentedIssuesBy
        )
    }

    private fun replaceReportedByMeByStar() {
        replaceSubscriptionByAutoStar(
            reportedByMe.getOrCreateSavedQuery(),
            autoWatch = { user -> user.profile.doAutoWatchOnCreate = true },
            starIssues = ::starReportedIssuesBy
        )
    }

    // Each watch rule of the saved search is replaced by its owner's auto-watch setting and starred issues
    private fun replaceSubscriptionByAutoStar(
        savedQuery: XdSavedQuery,
        autoWatch: (XdUser) -> Unit,
        starIssues: (XdUser) -> Unit
    ) {
        // The format string gets the running count through %d; rules are handled 1000 per batch.
        savedQuery.watchRules.processInBatchesReducingSequence(
            "Processed %d watch rules of \"${savedQuery.name}\" saved search",
            1000
        ) { watchRule ->
            val user = watchRule.owner
            autoWatch(user)
            starIssues(user)
            // The owner is read from the rule before this delete, so both updates see the right
            // user.
            watchRule.delete()
        }
    }

    private fun starCommentedIssuesBy(user: XdUser) {
        // If no star can be found or created, this user's issues stay unstarred, while the caller
        // still deletes the watch rule.
        val star = starService.findOrCreateStar(user) ?: return

        // mapDistinct adds an issue once even when the user wrote several comments on it.
        val issuesToStar = XdIssueComment.filter { it.author eq user }
            .mapDistinct(XdIssueComment::issue)
            .asSequence()
            .filter { !it.isDraft && !it.deleted }
            .toList()

        star.issues.addAll(issuesToStar)
    }

    private fun starReportedIssuesBy(user: XdUser) {
        val star = starService.findOrCreateStar(user) ?: return

        // Unlike the comment path, each reported issue appears once already, so no deduplication
        // is needed.
        val issuesToStar = XdIssue.filter { it.reporter eq user }
            .asSequence()
            .filter { !it.isDraft && !it.deleted }
            .toList()

        star.issues.addAll(issuesToStar)
    }
}
