/*
 * Counts, for each user group and project, how many issues of that project list the group among
 * their secured issues. start() builds every count from all groups' secured issues once, under the
 * cache lock held throughout. UserGroupUsagesListener then applies each added or removed link
 * through groupAdded and groupRemoved, and getUsage reads the counts. All of these share one
 * UsagesCache and its lock.
 */
package jetbrains.charisma.persistent.usages

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.transactionalReadonly
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Service

@Service("userGroupUsagesCache")
@LocalScoped
class UserGroupUsagesCache : AppLifecycleListener {

    private val theCache = UsagesCache()

    override fun start() {
        transactionalReadonly {
            val groups = XdUserGroup.all()
            // Memoizes each issue's project by issue local id, so an issue secured by several
            // groups loads its project once; an issue with a null project adds no usage.
            val projects = LongHashMap<XdProject?>()
            theCache.lock().use {
                groups.asSequence().forEach { group ->
                    group.securedIssues.asSequence().forEach { issue ->
                        projects.getOrPut(issue.entityLocalId) { issue.project }?.let { theCache.addUsageUnsafe(group.localId, it.localId) }
                    }
                }
            }
        }
        super<AppLifecycleListener>.start()
    }

    fun groupAdded(group: XdUserGroup, issue: XdIssue) {
        theCache.addUsage(group.localId, issue.project.localId)
    }

    fun groupRemoved(group: XdUserGroup, issue: XdIssue): Unit? {
        return theCache.removeUsage(group.localId, issue.project.localId)
    }

    /**
     * Returns null, not 0, when no issue of the project is counted for the group.
     */
    fun getUsage(group: XdUserGroup, project: XdProject) = theCache.getUsage(group.localId, project.localId)

    override fun stop() {
        super<AppLifecycleListener>.stop()
    }
}
