/*
 * Exposes a parent entity's reaction collection as a REST sub-resource, with access checks and
 * lookup rules. Reading needs an accessible parent. Adding also needs a non-guest user who may
 * update the property, and replacing the whole collection is always refused. Lookups go by id or
 * reuse the current user's reaction with the same value, so a user holds at most one reaction per
 * value. Each element resource lets only the reaction's author delete or replace it.
 */
package jetbrains.charisma.persistent

import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException

import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceElementResource
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.kt

import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import kotlinx.dnq.util.findById

import kotlin.reflect.KMutableProperty1

class ReactionSubResource<P : DatabaseEntity>(
        val parent: P, val property: KMutableProperty1<P, out Collection<Reaction>?>, meta: MetaData<P, out Collection<Reaction>?>)
    : ChildLinkSequenceResource<P, Reaction>(parent, property, meta) {

    override fun assertAccess() {
        when {
            // An inaccessible parent gets a 404, the same answer as a parent that does not exist.
            !parent.canAccess() -> throw NotFoundException()
        }
    }

    /**
     * Returns the reaction with the passed id if one is given; otherwise finds
     * or creates the current user's reaction with the same value.
     */
    override fun doFind(value: Reaction): Reaction? {
        if (value.provides(Reaction::id)) {
            return XdReaction.findById(value.id).kt()
        }
        val currentUser = loggedInUser
        // The author named in the request is resolved to its stored user and is null when the
        // request names none.
        val author = value.author?.find()?.xdEntity
        if (author != null && author != currentUser) {
            throw BadRequestException("Can't react on behalf of another user")
        }
        // The query matches on both the reaction value and the current user, and the initializer
        // runs only when nothing matches, so a second identical reaction from the same user
        // returns the first one.
        val find = XdReaction.findOrNew(XdReaction.query((XdReaction::reaction eq value.reaction) and (XdReaction::author eq currentUser))) {
            this.author = currentUser
            reaction = value.reaction
        }
        return find.kt()
    }

    override fun assertUpdateAccess() {
        when {
            // The accessibility check comes first, so an inaccessible parent yields 404 before any
            // 403 for guests or missing update rights.
            !parent.canAccess() -> throw NotFoundException()
            loggedInUser.isGuest -> throw ForbiddenException()
            !parent.canUpdateProperty(property) -> throw ForbiddenException()
        }
    }

    override fun assertReplaceAccess() {
        // Replacing the whole collection is refused; reactions change only by adding or through
        // element-level operations.
        throw ForbiddenException()
    }

    override fun getElementResource(element: Reaction): Any {
        return object : ChildLinkSequenceElementResource<P, Reaction>(element, this, meta) {
            override fun assertDeleteAccess() {
                when {
                    // Only the user who authored the reaction passes; everyone else, including the
                    // parent's editors, is refused.
                    loggedInUser != element.xdEntity.author -> throw ForbiddenException()
                }
            }

            override fun assertReplaceAccess() {
                assertDeleteAccess()
            }
        }
    }
}
