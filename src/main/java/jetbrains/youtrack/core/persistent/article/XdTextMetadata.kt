package jetbrains.youtrack.core.persistent.article

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdStringProp

/**
 * A range [startOffset, endOffset) of the text held in the field [textFieldName] of a document.
 */
class XdTextMetadata(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdTextMetadata>("TextMetadata", TransientStoreContainer)

    var textFieldName by xdStringProp()

    var startOffset by xdIntProp()

    var endOffset by xdIntProp()
}
