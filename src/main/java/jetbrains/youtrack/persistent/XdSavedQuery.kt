/*
 * Stores a saved issue search as a child of an XdSearchRequest, with a companion that stamps the
 * creation date and finds or creates per-user hidden searches keyed by the trimmed query text.
 * Before each flush, a new search owned by a guest is rejected, as is a name already used by
 * another search under the same search request. queryProjects derives the searched projects by
 * parsing the query, and isSingleUser reports whether no read access has been granted to other
 * users or groups.
 */
package jetbrains.youtrack.persistent

import jetbrains.charisma.Localization
import jetbrains.charisma.keyword.predefinedFieldProject
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.charisma.persistent.project.ProjectFieldValue
import jetbrains.charisma.persistent.sortOrder.hierarchyRootsOrderProvider
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.search.QueryContainer
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiVisualIgnore
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security

import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.simple.requireIf
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdParent
import kotlinx.dnq.xdRequiredDateTimeProp
import kotlinx.dnq.xdStringProp

import org.joda.time.DateTime

@ApiClass
@ApiDoc("Represents a saved search.")
@ApiVisualIgnore
class XdSavedQuery(entity: Entity) : XdWatchFolder(entity), QueryContainer {

    companion object : XdNaturalEntityType<XdSavedQuery>("SavedQuery", TransientStoreContainer) {
        const val ID_PREFIX = "\$s\$"

        /**
         * The date is set before the caller's block runs, so the required date is always filled
         * and the block can still overwrite it.
         */
        override fun new(init: XdSavedQuery.() -> Unit): XdSavedQuery {
            return super.new {
                date = DateTime.now()
                init()
            }
        }

        /**
         * A null query becomes an empty string and surrounding whitespace is dropped, so "
         * #Unresolved " and "#Unresolved" reach the same hidden search. The result is null when
         * the logged-in user has no search request. A search is created only when create is true
         * and the user has CREATE_WATCH_FOLDER; otherwise an existing match is looked up.
         */
        fun findHidden(query: String?, create: Boolean): XdSavedQuery? {
            val actualQuery: String = query?.trim() ?: ""
            val currentUser = loggedInUser
            val searchRequest = currentUser.searchRequest ?: return null

            return if (create && security.hasPermission(currentUser, Permission.CREATE_WATCH_FOLDER)) {
                XdSavedQuery.findOrNew(queryHiddenSearch(actualQuery, searchRequest)) {
                    this.query = actualQuery
                    this.searchRequest = searchRequest
                    this.hidden = true
                }
            } else {
                queryHiddenSearch(actualQuery, searchRequest).firstOrNull()
            }
        }

        /**
         * A match needs the same query text, the same parent search request and hidden set to
         * true.
         */
        private fun queryHiddenSearch(query: String, searchRequest: XdSearchRequest): XdQuery<XdSavedQuery> =
            XdSavedQuery.query(
                (XdSavedQuery::query eq query) and
                (XdSavedQuery::searchRequest eq searchRequest) and
                (XdSavedQuery::hidden eq true)
            )
    }

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R)])
    @ApiDoc("The search query.")
    override var query: String? by xdStringProp {
        // the query is mandatory for visible saved searches only
        requireIf { !hidden }
    }

    var cssClass by xdIntProp()

    /**
     * The owner is not stored on this entity; it always comes from the parent search request.
     */
    override val owner: XdUser
        get() = searchRequest.owner

    var hidden by xdBooleanProp()

    override val explicit: Boolean
        get() = !hidden

    var date by xdRequiredDateTimeProp()

    var searchRequest: XdSearchRequest by xdParent(XdSearchRequest::savedQueries)

    override fun beforeFlush() {
        super.beforeFlush()
        // Only new entities are checked, so a search that already exists can still be changed
        // while its owner is a guest.
        if (owner.isGuest && isNew) {
            throw ConstraintsValidationException(
                UserConstraintValidationException(Localization.guestNotAllowedToCreateSavedSearch())
            )
        }
        // Uniqueness is checked only when the entity is new or renamed, and only among searches of
        // the same search request; the entity itself is excluded because it may already appear in
        // that query.
        if (isNew || hasChanges(XdSavedQuery::name)) {
            if (searchRequest.savedQueries.query(
                    XdSavedQuery::name eq name
                ).asSequence().any { it != this }) {
                throw ConstraintsValidationException(
                    UserConstraintValidationException(Localization.savedSearchExists(name))
                )
            }
        }
    }

    var template by xdBooleanProp()

    override val queryProjects: XdQuery<XdProject>
        get() {
            // The parsed query comes from the ordered-issues provider for this search and may be
            // null.
            val parseResult = issueSearchParser.parse(
                    null,
                    hierarchyRootsOrderProvider.getOrderedIssuesProvider(this)?.getQuery(),
                    contextFactory.createSearchContext(loggedInUser)
            )
            // The LinkedHashSet drops repeated values and keeps the order in which the parser
            // collects them.
            val projects = LinkedHashSet<IFieldValue<*>>()
            parseResult.collectSearchedValues(predefinedFieldProject, projects)
            // Values that are not project values, or have no entity, are dropped.
            return projects.mapNotNull { (it as? ProjectFieldValue)?.fieldValue?.entity }.asQuery(XdProject)
        }

    /**
     * True only when both the permitted users and the permitted groups are empty.
     */
    val isSingleUser: Boolean
        get() = permittedReadUsers.isEmpty && permittedReadUserGroups.isEmpty
}
