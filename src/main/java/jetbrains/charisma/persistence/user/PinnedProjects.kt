/*
 * Presents a user's pinned projects as a mutable entity collection. Reads come from
 * getPinnedProjects. Add, remove and clear instead toggle the per-user pinned flag on each
 * project. The nested factory builds the REST sub-resource, which resolves element ids as plain
 * project ids or as Hub/ring uuids and reports projects the caller cannot read as not found.
 */
package jetbrains.charisma.persistence.user

import javax.ws.rs.NotFoundException

import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.api.ring.ringDataStore
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.getPinnedProjects
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.DatabaseEntities
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.ChildLinkSequenceResourceFactory
import jetbrains.youtrack.gaprest.db.resource.XodusEntityFinder
import jetbrains.youtrack.spring.runtime.ServiceLocator

import kotlin.reflect.KMutableProperty1

import kotlinx.dnq.toXd
import kotlinx.dnq.query.asIterable

@JvmDefaultWithoutCompatibility
open class PinnedProjects(val user: XdUser) : DatabaseEntities<Project> {
    override val entityType: Class<out Project>
        get() = Project::class.java

    override val iterable: Iterable<Entity>
        get() = getPinnedProjects(user).entityIterable

    override val queryEngine: QueryEngine
        get() = ServiceLocator.getBean("queryEngine") as QueryEngine

    class ResourceFactory : ChildLinkSequenceResourceFactory<User, Project>() {
        override fun getSubResourceForEntity(parent: User, property: KMutableProperty1<User, Collection<Project>>, meta: MetaData<User, Collection<Project>>): Any {
            return object : ChildLinkSequenceResource<User, Project>(parent, property, meta), XodusEntityFinder<User, Project> {
                /**
                 * Lookup by id and lookup by value both go through getProject, so they share the
                 * id-versus-uuid split.
                 */
                override fun getElementById(id: String): Any = getElementResource(getProject(id))

                override fun find(value: Project) = getProject(value.id)

                // a project the caller may not read is not pinned: not found, as find() answers for a Hub uuid
                override fun doFind(value: Project): Project = find(value).also { if (!it.canAccess()) throw NotFoundException() }

                private fun getProject(id: String): Project {
                    // An id with at most one hyphen is treated as a plain id: "0-5" splits into 2
                    // pieces and goes to findById. A uuid with four hyphens splits into 5 pieces
                    // and takes the resolver path.
                    if (id.split('-').size <= 2) { // not a uuid
                        return Project.findById(id) ?: throw NotFoundException();
                    }

                    val uuid = id
                    // The Hub resolver is tried first; the ring data store is only asked when it
                    // returns null.
                    val project =
                            hubUuidResolver.resolveProjectByResourceUuid(uuid)
                                ?: ringDataStore.getProject(uuid)

                    // Both an unresolved uuid and an unreadable project end in NotFoundException,
                    // so callers cannot tell missing from forbidden.
                    if (project != null && XodusDatabase.wrap(Project::class.java, project.entity).canAccess()) {
                        return XodusDatabase.wrap(Project::class.java, project.entity)
                    }
                    throw NotFoundException();
                }
            }
        }
    }

    /**
     * Returns true even if the project was already pinned; the flag is per user, so other users'
     * pins are untouched.
     */
    override fun add(element: Project): Boolean {
        element.entity.toXd<XdProject>().setPinned(user, true)
        return true
    }

    override fun clear() {
        // Unpins only this user's currently pinned projects.
        for (element in getPinnedProjects(user).asIterable()) {
            element.setPinned(user, false)
        }
    }

    override fun remove(element: Project): Boolean {
        element.entity.toXd<XdProject>().setPinned(user, false)
        return true
    }
}
