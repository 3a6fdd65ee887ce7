/*
 * Unless this is the application's first run, deletes every role whose isReporter is false, ten
 * per batch, and then records the refactoring as applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.api.application.applicationStartupStateHolder
import jetbrains.youtrack.core.persistent.user.XdRole
import kotlinx.dnq.query.filter

class RefactoringRemoveRoles : XdRefactoring() {
    override fun apply() {
        // On a first run, deletion is skipped, but markApplied below is still reached.
        if (!applicationStartupStateHolder.isApplicationFirstRun) {
            XdRole.all()
                .filter { it.isReporter eq false }
                .processInBatchesReducingSequence(batchSize = 10) { role ->
                    role.delete()
                }
        }
        markApplied()
    }
}
