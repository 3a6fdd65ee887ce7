/*
 * Defines a persisted search request in the transient store, owned by one user and holding that
 * user's saved queries, property visibility, paging size and detail level. Instances are made
 * through the companion's new, which links the owner from both sides and creates the visibility
 * child before caller customisation runs.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.xdChild1
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1

class XdSearchRequest(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdSearchRequest>("SearchRequest", TransientStoreContainer), XdNaturalWrapper {
        override fun naturalWrap(entity: Entity): XdSearchRequest = XdSearchRequest(entity)

        /**
         * Defaults are set first and init runs last, so a caller can override resultsPerPage (25
         * otherwise) or replace the visibility child.
         */
        fun new(owner: XdUser, init: XdSearchRequest.() -> Unit = {}): XdSearchRequest = super.new {
            resultsPerPage = 25
            owner.searchRequest = this
            this.owner = owner
            propertyVisibility = XdPropertyVisibility.new()
            init()
        }
    }

    /**
     * CASCADE means deleting the owning user also deletes this request.
     */
    var owner by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)

    val savedQueries: XdMutableQuery<XdSavedQuery> by xdChildren0_N(XdSavedQuery::searchRequest)

    var propertyVisibility: XdPropertyVisibility by xdChild1(XdPropertyVisibility::propertyVisibilityOppositeLink)

    var resultsPerPage by xdIntProp()

    var detailLevel by xdLink0_1(XdDetailLevel)

}
