package jetbrains.youtrack.core.persistent.article

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType

/**
 * What articles share; their tags and markdown embeddings are linked to this type.
 */
abstract class XdBaseArticle(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdBaseArticle>("BaseArticle", TransientStoreContainer)
}
