/*
 * Counts, for each tag and project, how many issues of that project carry the tag. start() builds
 * every count from the stored tags once, holding the lock for the whole build. After that,
 * TagUsagesListener keeps the counts current through tagAdded and tagRemoved, and getUsage reads
 * them. All counts sit in one UsagesCache, whose lock orders these calls.
 */
package jetbrains.charisma.persistent.usages

import jetbrains.exodus.core.dataStructures.hash.LongHashMap
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.transactionalReadonly
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.persistent.XdIssueTag
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Service

@Service("tagUsagesCache")
@LocalScoped
class TagUsagesCache : AppLifecycleListener {

    private val theCache = UsagesCache()

    override fun start() {
        transactionalReadonly {
            val tags = XdIssueTag.all()
            // Memoizes each issue's project by issue local id, so an issue carrying several tags
            // loads its project once; an issue with a null project adds no usage.
            val projects = LongHashMap<XdProject?>()
            // The lock is held across the entire build, which is why the unlocked addUsageUnsafe
            // is used inside.
            theCache.lock().use {
                tags.asSequence().forEach { tag ->
                    tag.issues.asSequence().forEach { issue ->
                        projects.getOrPut(issue.entityLocalId) { issue.project }?.let { theCache.addUsageUnsafe(tag.localId, it.localId) }
                    }
                }
            }
        }
        super<AppLifecycleListener>.start()
    }

    fun tagAdded(tag: XdIssueTag, issue: XdIssue) {
        theCache.addUsage(tag.localId, issue.project.localId)
    }

    fun tagRemoved(tag: XdIssueTag, issue: XdIssue): Unit? {
        return theCache.removeUsage(tag.localId, issue.project.localId)
    }

    fun getUsage(tag: XdIssueTag, project: XdProject) = theCache.getUsage(tag.localId, project.localId)

    override fun stop() {
        super<AppLifecycleListener>.stop()
    }
}
