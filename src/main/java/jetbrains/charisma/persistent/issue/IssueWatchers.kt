/*
 * Exposes an issue's watching state as a REST entity wrapping an XdIssue. It has a writable star
 * flag, the watcher collection served through a child resource factory, and a read-only list of
 * users who starred other issues in the same duplicate cluster. Duplicate watchers appear only
 * when the caller may view the issue's watchers.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.SecondarySerializer
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.security.issueSecurity
import kotlinx.dnq.query.asIterable
import kotlin.reflect.KMutableProperty1

@RestPublic
@SecondarySerializer
open class IssueWatchers: DatabaseEntity() {
    override val xdEntity: XdIssue by entityDelegate()

    var hasStar: Boolean by delegate { HasStarDelegate() }

    var issueWatchers: Collection<IssueWatcher> by delegate { IssueWatchersCollectionProvider }
        .resource(IssueWatchersChildResourceFactory)

    override fun isAccessible(): Boolean = true

    /**
     * Only hasStar is copied from the incoming entity, so a star change flows through
     * HasStarDelegate to watch or unwatch.
     */
    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, IssueWatchers::hasStar)
    }

    companion object {
        /**
         * Keeps an element only when the caller may view this issue's watchers and the element is
         * an IssueWatcher whose own canAccess check passes; any other value is dropped.
         */
        val viewWatchersFilter: (IssueWatchers, Any?) -> Boolean = { parent, watcher ->
            val issue = parent.xdEntity
            issueSecurity.canViewWatchers(issue)
                    && watcher is IssueWatcher
                    && watcher.canAccess()
        }
    }

    /**
     * Users come from the duplicate-cluster query, so an issue with a zero cluster id yields an
     * empty list.
     */
    open val duplicateWatchers: List<IssueWatcher> by readOnlyDelegate { xdEntity.getDuplicateWatchers().asIterable()
                .map {
                    // Each user entity is wrapped as a User resource and bound to this issue, with
                    // false as the third argument.
                    IssueWatcher(XodusDatabase.wrap(User::class.java, it.entity), xdEntity, false)
                }
    }.filter(viewWatchersFilter)
}

/**
 * Serves the watchers of an issue: a watcher is added, starred or removed one at a time.
 */
object IssueWatchersChildResourceFactory : ResourceFactory<IssueWatchers, Collection<IssueWatcher>> {
    override fun getSubResourceForEntity(parent: IssueWatchers, property: KMutableProperty1<IssueWatchers, Collection<IssueWatcher>>,
                                         meta: MetaData<IssueWatchers, Collection<IssueWatcher>>): Any =
        IssueWatchersChildResource(parent, property, meta)
}
