/*
 * Builds the REST sub-resource for a project's issue list on top of a Xodus child entity sequence.
 * A posted issue is adapted to the base type and created through IssuesResource with the owning
 * project as parent. Each element resource rejects deletion and resolves nested paths through the
 * delegate-based getter.
 */
package jetbrains.charisma.persistent

import javax.ws.rs.NotAllowedException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.core.Response

import jetbrains.charisma.persistent.issue.IssuesResource
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.pojo.adapt
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource

import kotlin.reflect.KMutableProperty1

object ProjectIssues : ChildEntitySequenceResourceFactory<Project, Issue>(Issue::class.java) {
    override fun getSubResourceForEntity(parent: Project,
                                         property: KMutableProperty1<Project, Collection<Issue>>,
                                         meta: MetaData<Project, Collection<Issue>>): Any {
        return object : XodusChildEntitySequenceResource<Project, Issue>(parent, property, meta) {
            override fun doCreate(entity: Issue): Issue {
                // adapt converts the posted entity to baseType before the cast, so
                // IssuesResource.create always receives an Issue.
                val issue = adapt(entity, baseType.java) as Issue
                return IssuesResource.create(issue, parent)
            }

            override fun getElementResource(element: Issue): Any {
                return object : ChildEntitySequenceElementResource<Project, Issue>(element, this, meta),
                                DelegateBasedSubResourceGetter<Issue> {

                    override fun delete(): Response {
                        // Deleting through a project's issue list always fails with
                        // NotAllowedException (HTTP 405); issues are removed through /issues
                        // instead.
                        throw NotAllowedException("Use /issues resource to remove issue")
                    }

                    @Path("{path}")
                    override fun getSubResource(@PathParam("path") path: String): Any {
                        // Both supertypes supply getSubResource, so the call names
                        // DelegateBasedSubResourceGetter to use its lookup for the {path} segment.
                        return super<DelegateBasedSubResourceGetter>.getSubResource(path)
                    }
                }
            }
        }
    }
}
