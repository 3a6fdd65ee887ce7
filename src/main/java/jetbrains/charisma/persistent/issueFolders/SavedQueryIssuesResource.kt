/*
 * REST sub-resource for the issues of a saved query. The POST endpoint delegates to the inherited
 * post. doApply looks up the stored issue and changes it so that it satisfies the parent query's
 * text. The update access check reuses assertAccess.
 */
package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.POST
import javax.ws.rs.Produces

import jetbrains.charisma.parser.issueQuerySatisfier
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EditComponent
import jetbrains.gap.resource.components.impl.delegate.IterableValueWithSubResources
import jetbrains.youtrack.gaprest.db.util.find

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

class SavedQueryIssuesResource(
        parent: SavedQuery,
        property: KProperty1<SavedQuery, Iterable<Issue>>,
        filter: ((SavedQuery, Any) -> Boolean)?
) : IterableValueWithSubResources<SavedQuery, Issue>(parent, property, filter), EditComponent<Issue> {

    override val baseType: KClass<out Issue>
        get() = Issue::class

    override fun assertUpdateAccess() {
        assertAccess()
    }

    // Changes the issue so that it matches the saved query
    override fun doApply(entity: Issue): Issue {
        val issue: Issue = entity.find()
        // A saved query with no query text leaves the issue unchanged, and the issue is still
        // returned.
        val query = parent.xdEntity.query ?: return issue

        issueQuerySatisfier.makeIssueSatisfyQuery(issue.xdEntity, query, emptyList())

        return issue
    }

    /**
     * This override only binds the inherited post to HTTP POST with a JSON response.
     */
    @POST
    @Produces("application/json")
    override fun post(entity: Entity?): Entity {
        return super.post(entity)
    }
}
