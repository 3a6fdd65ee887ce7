/*
 * Exposes an issue's watchers as a REST child collection, where each element resource is a
 * read-only view of one watcher that can also be updated or removed. Removal goes through the
 * parent's watcher collection, reached via the supplied property, and first requires
 * UPDATE_WATCHERS permission on the watcher's issue's project. Creation resolves the watcher's
 * user and builds a new IssueWatcher for the parent issue, then copies the submitted fields onto
 * it.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.ForbiddenException

import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.gap.resource.components.impl.ReadOnlyEntity
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.util.find

import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

class IssueWatchersChildResource(private val parent: IssueWatchers,
                                 private val property: KMutableProperty1<IssueWatchers, Collection<IssueWatcher>>,
                                 meta: MetaData<IssueWatchers, Collection<IssueWatcher>>
) : ChildEntitySequenceResource<IssueWatchers, IssueWatcher>(parent, property, meta) {

    override fun getElementResource(element: IssueWatcher): Any {
        return object : ReadOnlyEntity<IssueWatcher>(element),
                EntityUpdater<IssueWatcher>,
                EntityRemover<IssueWatcher> {

            // Setting null removes the watcher, otherwise the element is updated in place
            override fun doSet(value: IssueWatcher?): IssueWatcher? {
                // The collection is read from the parent on every call, so removals act on its
                // current watchers rather than a cached copy.
                val watchers = property.get(parent)
                if (value == null) {
                    assertAccess()
                    (watchers as MutableCollection<IssueWatcher>).remove(element)
                    return null
                }
                // A non-null value keeps the same element and overwrites its fields from the
                // submitted one.
                element.updateFrom(value)
                return element
            }

            override fun assertDeleteAccess() {
                assertAccess()
            }

            override val baseType: KClass<out IssueWatcher>
                get() = IssueWatcher::class

            fun assertAccess() {
                // Throws NullPointerException if the watcher has no issue; permission is checked
                // against that issue's project, not a global scope.
                if (!security.hasPermission(loggedInUser, Permission.UPDATE_WATCHERS, element.issue!!.xdEntity.project)) {
                    throw ForbiddenException()
                }
            }
        }
    }

    override fun doDelete(entity: IssueWatcher) {
    }

    override fun doCreate(entity: IssueWatcher): IssueWatcher {
        val issue = parent.xdEntity
        // The submitted user must be present and is resolved to its stored entity before the
        // watcher is built on the parent issue.
        val xdWatcher = IssueWatcher(entity.user!!.find(), issue)
        xdWatcher.updateFrom(entity)
        return xdWatcher
    }
}
