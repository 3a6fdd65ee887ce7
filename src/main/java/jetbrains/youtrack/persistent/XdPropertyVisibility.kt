package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdParent

/**
 * The visibility of the properties of a search request, owned by the request.
 */
class XdPropertyVisibility(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdPropertyVisibility>("PropertyVisibility", TransientStoreContainer)

    val propertyVisibilityOppositeLink: XdSearchRequest by xdParent(XdSearchRequest::propertyVisibility)
}
