/*
 * Records a project's former short names. On a rename, the old name is stored as a historical name
 * linked to the project. A historical name equal to a renamed or newly added project's current
 * short name is deleted, and the issue id cache is then cleared.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.keyword.issue.issueIdCache
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.XdProjectHistoricalName
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
open class ProjectShortNameHistoricalChangeListener : SelfRegisteredXdListener<XdProject>() {
    override fun updatedSyncBeforeConstraints(old: XdProject, current: XdProject) {
        if (old hasChanges XdProject::shortName) {
            val oldName = old.shortName
            // Because findOrNew reuses any record with that name, a name once used by another
            // project is relinked to this one.
            with(XdProjectHistoricalName.findOrNew { name = oldName }) {
                project = current
            }
            dropClashes(current.shortName)
        }
    }

    override fun addedSync(added: XdProject) {
        dropClashes(added.shortName)
    }

    // A historical name equal to a project's current short name must not stay
    private fun dropClashes(shortName: String) {
        XdProjectHistoricalName.filter { it.name eq shortName }.firstOrNull()?.let {
            it.delete()
            issueIdCache.clear()
        }
    }
}
