/*
 * Serves a read-only JSON collection of filter fields, narrowed by request parameters for field
 * types, filtering strategy, entity type and the folders or projects passed as fld. Both the list
 * and the lookup by id turn fld into folders and then into context projects. They also derive
 * projects from the query parameter, pass both sets to defineRequestedProjects, and test each
 * field's usedIn set against the result. A field found by id gets its query and context projects
 * stored on it before it is wrapped, and mergedFieldsValues reads those back to collect values
 * across several fields.
 */
package jetbrains.charisma.keyword

import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.GET
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.Context
import javax.ws.rs.core.UriInfo

import jetbrains.gap.resource.get
import jetbrains.gap.resource.components.SequenceGetter
import jetbrains.gap.resource.components.impl.delegate.ReadOnlyEntityWithSubResources
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.spring.controller.BaseApplication

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.toSet

import org.springframework.stereotype.Component

@Component
@Path("filterFields")
@Produces("application/json")
class FilterFieldsResource : SequenceGetter<FilterField> {

    @Context
    private lateinit var args: UriInfo

    private val query
        get() = BaseApplication.getRequest()?.getParameter("query") ?: ""

    override fun getAll(): Sequence<FilterField> {

        // Repeated fieldTypes values form the accepted set; when none are given, the three
        // wildcard types are used.
        val acceptedFieldTypes = args.queryParameters[TYPES_PARAM]?.toSet() ?: setOf(
                predefinedFilterFieldAware.typeWildCard,
                customFilterFieldAware.typeWildCard,
                boardSprintFilterFieldAware.typeWildCard
        )

        // Any other filteringType value, or none, selects the match-all strategy.
        val isContainsStrategy = args.get(FILTERING_TYPE_PARAM) == "contains"

        // toBoolean is true only for "true" (any case), so absent or other values give false.
        val includeNonFilterFields = args.get(NON_FILTER_FIELD_PARAM)?.toBoolean() ?: false

        val folders = getFolders()
        val contextProjects = getProjectsFromContext(folders)
        val queryProjects = getProjectsFromQuery(folders)
        val requestedProjects: Set<XdProject> = defineRequestedProjects(contextProjects, queryProjects)

        val fields: Iterable<FilterField> = getFilterFieldsByType(acceptedFieldTypes, includeNonFilterFields)

        // Only an exact match on the article entity type picks XdArticle; any other value, or
        // none, falls back to XdIssue.
        val entityType = args.get(ENTITY_TYPE)?.let {
            return@let if (it == XdArticle.entityType) {
                XdArticle
            } else {
                XdIssue
            }
        } ?: XdIssue

        // Example with requested {A, B} and a field used only in B: "contains" keeps it if it is
        // accessible in B, while the default strategy drops it because usedIn lacks A.
        return fields
            .filter { field ->
                field.baseField.getFilter(entityType) != null && if (isContainsStrategy) {
                    !field.isProhibitedProjectFieldIn(contextProjects, false) && field.matchesAny(requestedProjects)
                } else {
                    !field.isProhibitedProjectFieldIn(contextProjects, false) && field.matchesAll(requestedProjects)
                }
            }.asSequence()
    }

    private fun getProjectsFromQuery(contextFolders: Iterable<XdIssueFolder>?): Set<XdProject> {
        if (query.isEmpty()) return emptySet()

        return filteredProjectsProvider.getPositiveProjects(contextFolders, query, contextFactory.createSearchContext(loggedInUser))
            .toSet()
    }

    /**
     * No fld gives null folders and so an empty set; projects from overlapping folders are
     * de-duplicated.
     */
    private fun getProjectsFromContext(contextFolders: Iterable<XdIssueFolder>?) =
        contextFolders?.flatMap { it.queryProjects.asIterable() }?.toSet() ?: emptySet()

    /**
     * Returns null when fld is absent. Each distinct key is tried first as a project key and then
     * as a folder id; one unknown key fails the whole request with 400, and one unreadable key
     * fails it with 403.
     */
    private fun getFolders(): List<XdIssueFolder>? {
        return args.queryParameters[PROJECTS_PARAM]?.let { projectsIds ->
            projectsIds.distinct().map { key ->
                val folder = XdProject.findByKey(key)
                    ?: XdIssueFolder.tryFindById(key)
                    ?: throw BadRequestException("Folder with id: $key is not found")

                folder.takeIf { it.isAccessible(Operation.READ_BASIC) }
                    ?: throw ForbiddenException("Folder with id: $key is not accessible")
            }
        }
    }

    override fun getDefaultTopValue() = super.getDefaultTopValue()

    override fun applySecurity(values: Sequence<FilterField>) = super.applySecurity(values)

    override fun assertAccess() = super.assertAccess()

    override fun elementNotFound(id: String) = super.elementNotFound(id)

    override fun filterAll(query: String?) = super.filterAll(query)

    @Path("{id}")
    override fun getElementById(@PathParam("id") id: String): Any {
        val field = filterFieldAwareCollection.find(id)?.let { filterFieldAwareCollection.wrap(it) }
        if (field != null) {
            val contextFolders = getFolders()
            val contextProjects = getProjectsFromContext(contextFolders)
            val queryProjects = getProjectsFromQuery(contextFolders)

            // With allowSingleProject true, this rejects only a field whose usedIn projects are
            // all templates when fld yields no projects.
            if (field.isProhibitedProjectFieldIn(contextProjects, allowSingleProject = true)) {
                val projectsParam = "$PROJECTS_PARAM=${args.queryParameters[PROJECTS_PARAM]}"
                throw BadRequestException("No field ${field.presentation}, $projectsParam contains only one project")
            }

            val requestedProjects: Set<XdProject> = defineRequestedProjects(contextProjects, queryProjects)
            // Unlike the list, a lookup by id always uses the any-project match, whatever
            // filteringType says.
            if (!field.matchesAny(requestedProjects)) {
                throw BadRequestException("No field ${field.presentation} for these projects")
            }

            // Stored on the field so mergedFieldsValues can read queryProjects after
            // getElementResource wraps it.
            field.apply {
                this.queryProjects = queryProjects
                this.contextProjects = contextProjects
            }

            return getElementResource(field)
        }
        throw NotFoundException("No filter field with id $id")
    }

    @GET
    @RestInternal
    @Path("mergedFieldsValues")
    fun getMergedFilterFieldsValues(): List<FilterFieldValue> {
        val fieldIds = args.queryParameters[FIELD_IDS_PARAM]?.distinct() ?: emptyList()

        return fieldIds.asSequence()
            .map { (getElementById(it) as? ReadOnlyEntityWithSubResources<*>)?.doGet() as FilterField? }
            .filterNotNull()
            .flatMap { field ->
                field.getProjectAwareStates(field.queryProjects)
                    .map { validValue ->
                        FilterFieldValue(
                            filterFieldId = field.id,
                            filterFieldValue = validValue
                        )
                    }
            }
            .distinctBy { it.filterFieldValueKey() }
            .toList()
    }

    override fun getElementResource(element: FilterField): Any {
        return ReadOnlyEntityWithSubResources(element)
    }

    /**
     * A field with null usedIn always matches; an empty requested set also matches, because
     * containsAll and all are true on empty input.
     */
    private fun FilterField.matchesAll(requestedProjects: Set<XdProject>): Boolean {
        return usedIn?.let { usedInSet ->
            (usedInSet.containsAll(requestedProjects)) && requestedProjects.all {
                isAccessibleInProject(it)
            }
        } ?: true
    }

    /**
     * Example: usedIn {A, C} and requested {A, B} intersect to {A}, so the field matches only if
     * it is accessible in A.
     */
    private fun FilterField.matchesAny(requestedProjects: Set<XdProject>): Boolean {
        return usedIn?.let { usedInSet ->
            // no requested projects means all projects
            val effectiveRequestedProjects = if (requestedProjects.isNotEmpty()) requestedProjects else XdProject.all().toSet()
            usedInSet.intersect(effectiveRequestedProjects).any { isAccessibleInProject(it) }
        } ?: true
    }

    /**
     * Prohibited when no context projects exist and every usedIn project is a template, or when
     * exactly one context project exists, the base field is the predefined project field and
     * allowSingleProject is false.
     */
    private fun FilterField.isProhibitedProjectFieldIn(contextProjects: Set<XdProject>, allowSingleProject: Boolean): Boolean {
        if (contextProjects.isEmpty()) {
            val isHubProjectField = usedIn?.all { it.template } == true
            if (isHubProjectField) {
                return true
            }
        }
        return !(allowSingleProject) && contextProjects.size == 1 && baseField == predefinedFieldProject
    }

    private fun getFilterFieldsByType(types: Set<String>, includeNonFilterFields: Boolean): Iterable<FilterField> {
        return filterFieldAwareCollection.getAccessibleFilterFields(loggedInUser, types, includeNonFilterFields)
    }

    companion object {
        private const val TYPES_PARAM = "fieldTypes"
        /**
         * These are the query parameter names the endpoints read from the request URI.
         */
        private const val PROJECTS_PARAM = "fld"
        private const val FIELD_IDS_PARAM = "fieldIds"
        private const val NON_FILTER_FIELD_PARAM = "getUnusedVisibleFields"
        private const val FILTERING_TYPE_PARAM = "filteringType"
        private const val ENTITY_TYPE = "type"
    }
}
