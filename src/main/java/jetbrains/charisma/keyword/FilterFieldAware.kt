package jetbrains.charisma.keyword

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.transientEntityStore
import kotlinx.dnq.session

fun findEntityById(id: String): Entity? {
    // Any failure, such as a malformed id or a missing entity, yields null.
    return try {
        transientEntityStore.session.let { session ->
            session.getEntity(session.toEntityId(id))
        }
    } catch (e: Exception) {
        null
    }
}

/**
 * One kind of filter fields (predefined, custom, board, link, ...): finds them by id, lists them, stores a reference
 * to one of them on an entity, and wraps them for REST.
 */
interface FilterFieldAware {
    /**
     * The type name that selects every field of this kind.
     */
    val typeWildCard: String

    fun find(id: String): IField?

    fun getAccessibleFilterFields(user: XdUser, types: Set<String>, includeNonFilterFields: Boolean): Iterable<IField>

    fun getFilterField(entity: Entity, linkName: String): IField?

    fun setFilterField(entity: Entity, linkName: String, field: IField?)

    fun matches(field: IField): Boolean

    fun wrap(field: IField): FilterField
}
