/*
 * Deletes watch rules on shared saved queries whose owners can no longer read the query. Saved
 * queries are scanned in batches, and the refactoring is then marked applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdSavedQuery
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toList

class RefactoringCleanupInaccessibleWatchRules: XdRefactoring() {
    override fun apply() {
        // Only queries with explicit read users or groups are scanned. A rule owned by the query's
        // own owner is kept without an access check.
        processInBatches(XdSavedQuery.all().filter { isNotEmpty(it.permittedReadUsers) or isNotEmpty(it.permittedReadUserGroups) }) {
            // Rules are copied to a list before the loop because rules are deleted inside it.
            _SavedQuery ->
                _SavedQuery.watchRules.toList().forEach { watchRule ->
                    if (watchRule.owner != _SavedQuery.owner && !security.isAccessible(_SavedQuery, Operation.READ, watchRule.owner)) {
                        watchRule.delete()
                    }
                }
        }
        markApplied()
    }
}
