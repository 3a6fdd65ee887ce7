/*
 * Keeps per-project saved queries in step with project events, calling each injected
 * ProjectSavedQueryProvider synchronously. Adding a project or changing its leader triggers
 * creation, a name change rewrites existing queries, and the template flag is copied across.
 * Providers are optional, so with none injected only pinning happens.
 */
package jetbrains.charisma.watchfolder

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.scheduledForRemoval
import jetbrains.youtrack.persistent.setPinned

import kotlinx.dnq.util.hasChanges

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class SavedQueriesProjectChangeListener : SelfRegisteredXdListener<XdProject>() {
    @Autowired(required = false)
    var queryProviders: List<ProjectSavedQueryProvider> = emptyList()

    override fun addedSync(added: XdProject) {
        // Template projects get no saved queries, but the project is still pinned for its leader.
        if (!added.template) {
            queryProviders.forEach { it.getOrCreateSavedQuery(added) }
        }

        added.setPinned(true, added.leader)
    }

    override fun updatedSync(old: XdProject, current: XdProject) {
        // A project scheduled for removal is skipped entirely, so no query is created or renamed
        // for it.
        if(current.scheduledForRemoval) return

        if (old.hasChanges(XdProject::leader)) {
            queryProviders.forEach { it.getOrCreateSavedQuery(current) }
        }

        if (old.hasChanges(XdProject::shortName) || old.hasChanges(XdProject::name)) {
            queryProviders.forEach {
                val oldSavedQuery = it.getSavedQuery(old)
                val newQuery = it.getQuery(current)
                // Only existing saved queries are updated in place; a missing one is not created
                // here.
                if (oldSavedQuery != null && newQuery != null) {
                    oldSavedQuery.name = it.getName(current)
                    oldSavedQuery.query = newQuery
                }
            }
        }
        if (old.hasChanges(XdProject::template)) {
            queryProviders.forEach { provider ->
                provider.getSavedQuery(old)?.let { it.template = current.template }
            }
        }
    }
}
