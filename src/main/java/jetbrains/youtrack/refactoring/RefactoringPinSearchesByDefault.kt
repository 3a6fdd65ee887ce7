/*
 * For each default saved-search provider flagged pinnedByDefault, gets or creates its saved query,
 * marks it pinned by default, then records the refactoring as applied.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.watchfolder.savedQueriesProvider

class RefactoringPinSearchesByDefault : XdRefactoring() {

    override fun apply() {
        savedQueriesProvider.defaultSavedQueryProviders.forEach { provider ->
            if (provider.pinnedByDefault) {
                provider.getOrCreateSavedQuery().pinnedByDefault = true
            }
        }
        markApplied()
    }
}
