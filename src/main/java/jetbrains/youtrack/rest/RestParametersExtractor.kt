/*
 * Turns servlet request parameters into typed values and stored entities for REST handlers. Each
 * extractor is an extension on a nullable request, so a missing request or parameter yields null
 * or an empty list. A value that is present but malformed, unknown or unreadable throws a
 * bad-request, not-found or forbidden exception. User and group ids go through private lookups
 * that try a direct find first, then a two-part entity id, then a five-part hub id.
 */
package jetbrains.youtrack.rest

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException

import jetbrains.charisma.keyword.userFieldService
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.exodus.entitystore.PersistentEntityId
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.session
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.isAccessible
import kotlinx.dnq.toXd

interface RestParametersExtractor {
    /**
     * A present but non-numeric value such as "abc" becomes a localized bad request carrying that
     * value. An absent one returns null.
     */
    fun HttpServletRequest?.extractInt(paramName: String) : Int? {
        val value = this@extractInt?.getParameter(paramName)
        try {
            return value?.toInt()
        } catch (e: NumberFormatException) {
            throw LocalizedBadRequestException("Helpers.incorrect_number", value)
        }
    }

    /**
     * String.toBoolean gives true only for "true", ignoring case, so any other present value
     * becomes false and never raises an error.
     */
    fun HttpServletRequest?.extractBoolean(paramName: String) = this@extractBoolean?.getParameter(paramName)?.toBoolean()

    fun HttpServletRequest?.extractUser(paramName: String) : XdUser? {
        val id = this@extractUser?.getParameter(paramName) ?: return null
        return lookupUser(id)
    }

    fun HttpServletRequest?.extractUsers(paramName: String) : List<XdUser> {
        val ids = this@extractUsers?.getParameterValues(paramName)
        // Every id is resolved, and one unresolvable id fails the whole call with
        // NotFoundException instead of being skipped.
        return ids?.map { lookupUser(it) } ?: emptyList()
    }

    fun HttpServletRequest?.extractUserGroups(paramName: String) : List<XdUserGroup> {
        val ids = this@extractUserGroups?.getParameterValues(paramName)
        return ids?.map { lookupUserGroup(it) } ?: emptyList()
    }

    private fun lookupUser(id: String): XdUser {
        // The "me" keyword, either as the me field value's name or as its default-locale message,
        // resolves to the logged-in user instead of a lookup.
        if (id != userFieldService.findMeFieldValue()?.name &&
                id != localizer.getMsgInLocale("youtrack.single_user_field_type.me", ILocalizer.DEFAULT_LOCALE)) {
            var author = XdUser.findUser(id)
            val idParts = id.split('-')
            // A dash count picks the fallback. Two parts, as in "1-23", are read as a persistent
            // entity id, and a parse failure or a removed entity is reported as not found.
            if (author == null && idParts.size == 2) {
                try {
                    author = transientEntityStore.session.getEntity(PersistentEntityId.toEntityId(id)).toXd()
                } catch (e: IllegalArgumentException) {
                    throw userNotFound(id)
                } catch (e: EntityRemovedInDatabaseException) {
                    throw userNotFound(id)
                }
            }
            // Five dash-separated parts are treated as a hub UUID.
            if (author == null && idParts.size == 5) {
                author = hubUuidResolver.resolveUser(id)
            }
            return author ?: throw userNotFound(id)
        }
        return loggedInUser
    }

    private fun userNotFound(id: String): NotFoundException = NotFoundException("User with id $id not found")

    /**
     * Follows the same lookup order as lookupUser, but has no "me" keyword.
     */
    private fun lookupUserGroup(id: String): XdUserGroup {
        var group = XdUserGroup.find(id)
        val idParts = id.split('-')
        if (group == null && idParts.size == 2) {
            try {
                group = transientEntityStore.session.getEntity(PersistentEntityId.toEntityId(id)).toXd()
            } catch (e: IllegalArgumentException) {
                throw userGroupNotFound(id)
            } catch (e: EntityRemovedInDatabaseException) {
                throw userGroupNotFound(id)
            }
        }
        if (group == null && idParts.size == 5) {
            group = hubUuidResolver.resolveGroup(id)
        }
        return group ?: throw userGroupNotFound(id)
    }

    private fun userGroupNotFound(id: String): NotFoundException = NotFoundException("User group with id $id not found")

    fun HttpServletRequest?.extractIssue(paramName: String = DEFAULT_ISSUE_ID_PARAM) : XdIssue? {
        val id = this@extractIssue?.getParameter(paramName) ?: return null
        // The id is trimmed before lookup, but the untrimmed id is used in error messages.
        val issue = Issue.issueFromIdOrNull(transientEntityStore, id.trim())
        val accessibleIssue = issue?.isAccessible(Operation.READ)
        // A missing issue leaves accessibleIssue null, so it falls through to not found. A found
        // but unreadable issue gives forbidden.
        return if (accessibleIssue != null && accessibleIssue) {
            issue
        } else {
            if (issue == null) throw issueNotFound(id) else throw issueForbidden(id)
        }
    }

    private fun issueNotFound(id: String): NotFoundException = NotFoundException("Issue with id $id not found")
    private fun issueForbidden(id: String): ForbiddenException = ForbiddenException("You have no permission to read issue with id $id")

    /**
     * Duplicate values collapse into one set entry, and the result is null when the parameter is
     * absent. The receiver here is non-null, unlike the other extractors.
     */
    fun HttpServletRequest.getRequestedParams(name: String) =
            getParameterValues(name)?.toSet()

    companion object {
        const val DEFAULT_ISSUE_ID_PARAM: String = "issueId"
    }
}
