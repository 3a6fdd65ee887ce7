package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.filterShared
import jetbrains.youtrack.persistent.searchRequest

import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

/**
 * Some issue folder types have dependencies: searches, tags and projects.
 * This is a helper class that returns the dependencies of different types accessible to a given user.
 */
@Component
public class IssueFolderSecurityService {
    /**
     * Returns tags that user has access to: as own tags or just readable.
     */
    public fun getAccessibleTags(user: XdUser = loggedInUser): Sequence<XdIssueTag> {
        val accessibleNotOwnTags = tagSecurity.filterReadAccessibleNotOwn(XdIssueTag.all(), user)
        // Tags matched by accessibleTagFilter come first, followed by the readable not-own tags;
        // the sequences are concatenated without deduplication.
        return XdIssueTag.filter { accessibleTagFilter(user) }.asSequence() + accessibleNotOwnTags
    }

    /** The user's own tags. */
    private fun accessibleTagFilter(user: XdUser) = eq(XdIssueTag::owner, user)

    /**
     * Returns non-template saved searches that user has access to.
     */
    public fun getAccessibleSearches(user: XdUser = loggedInUser): Sequence<XdSavedQuery> {
        val req = user.searchRequest
        // Without a search request there is nothing to match the user's searches against, so only
        // shared non-template searches are checked for read access.
        return if (req == null) {
            savedQuerySecurity.filterReadAccessible(XdSavedQuery.query(XdSavedQuery::template ne true).filterShared(), user)
        } else {
            // Searches tied to the user's search request come first, then readable searches from
            // filterReadAccessibleNotOwn; the two are only concatenated.
            val allReadableNotOwnSearches = savedQuerySecurity.filterReadAccessibleNotOwn(XdSavedQuery.query(XdSavedQuery::template ne true), user)
            val searchesMatchingRequest = XdSavedQuery.query((XdSavedQuery::searchRequest eq req) and (XdSavedQuery::template ne true) and (XdSavedQuery::template ne true)).asSequence()
            searchesMatchingRequest + allReadableNotOwnSearches
        }
    }

    public fun getAccessibleProjects(user: XdUser = loggedInUser): Sequence<XdProject> {
        // Template projects are dropped after the READ_PROJECT_BASIC permission check.
        return security.getProjects(user, Permission.READ_PROJECT_BASIC, false).asSequence().filter { !it.template }
    }
}
