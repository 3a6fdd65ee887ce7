/*
 * Drops the DefaultNotificationTemplate entity type from the transient store and marks the
 * refactoring applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.gaprest.transientEntityStore

open class RefactoringDropDefaultNotificationTemplates : XdRefactoring() {
    override fun apply() {
        transientEntityStore.deleteEntityTypeRefactoring("DefaultNotificationTemplate")
        markApplied()
    }
}
