/*
 * Deletes every saved query whose query text is exactly "#issues", logging each one's name and id,
 * and then marks the refactoring applied. It runs only when a system property opts in.
 */
package jetbrains.youtrack.refactoring.old

import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.refactoring.XdRefactoring
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList
import mu.KLogging

/**
 * Remove 'All Issues' saved queries
 */
class RefactoringRemoveSavedQueriesWithAllIssues : XdRefactoring() {
    override fun shouldApply(meta: XdApplicationMetaData): Boolean {
        // Boolean.getBoolean is true only if the property exists and equals "true", ignoring case,
        // so by default this refactoring is skipped.
        return super<XdRefactoring>.shouldApply(meta) &&
                java.lang.Boolean.getBoolean("jetbrains.youtrack.refactoring.removeAllIssuesSavedQueries")
    }

    override fun apply(meta: XdApplicationMetaData) {
        // Matches are copied into a list before any delete. Only text exactly equal to "#issues"
        // matches.
        for (query in (XdSavedQuery.filter { it.query eq "#issues" }).toList()) {
            logger.info("Deleting saved query name:'${query.name}' id: ${query.xdId}")
            query.delete()
        }
        markApplied()
    }

    override val name: String get() {
        return "jetbrains.charisma.refactoring.RefactoringRemoveSavedQueriesWithAllIssues"
    }

    companion object : KLogging()
}
