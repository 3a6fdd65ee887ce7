/*
 * Stores a reference to an outside project document. It adds a required visible identifier to the
 * inherited id and integration link, under the "ExternalProjectDocumentReference" entity type.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdRequiredStringProp

class XdExternalProjectDocumentReference(entity: Entity) : XdExternalReference(entity) {
    companion object : XdNaturalEntityType<XdExternalProjectDocumentReference>("ExternalProjectDocumentReference", LegacyStoreContainer)

    var visibleId: String by xdRequiredStringProp()
}
