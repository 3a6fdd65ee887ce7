/*
 * Deletes IssueChange entities in batches, passing 1000 to the batch helper along with a progress
 * message format, then marks the refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.teamsys.dnq.runtime.queries.QueryOperations

class RefactoringRemoveIssueChangesEntities : XdRefactoring() {
    override fun apply() {
        RefactoringUtil.processInBatchesReducingSequence(
            "%d IssueChange instances deleted",
            QueryOperations.queryGetAll("IssueChange"),
            {it.delete()},
            1000
        )

        markApplied()
    }
}
