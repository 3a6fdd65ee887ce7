package jetbrains.charisma.keyword

import jetbrains.exodus.entitystore.Entity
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
