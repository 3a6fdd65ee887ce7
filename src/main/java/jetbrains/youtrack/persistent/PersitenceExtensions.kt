/*
 * Helpers over DNQ entities: an id lookup that yields null instead of throwing, a shortcut for
 * raising a user-facing constraint error, and checks for pending changes outside a given set of
 * properties.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.util.entityType
import kotlinx.dnq.util.findById
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.reattach

import kotlin.reflect.KProperty1

/**
 * A removed entity and a malformed or unknown id all produce the same null, so callers cannot tell
 * these cases apart.
 */
fun <T : XdEntity> XdEntityType<out T>.tryFindById(xdId: String): T? = try {
    this.findById(xdId)
} catch (e: EntityRemovedInDatabaseException) {
    null
} catch (e: IllegalStateException) {
    null
} catch (e: IllegalArgumentException) {
    null
}

/**
 * The message is nested in a UserConstraintValidationException inside a
 * ConstraintsValidationException. With no entity, the inner exception gets null.
 */
fun userFriendlyFail(msg: String, entity: XdEntity? = null): Nothing = throw ConstraintsValidationException(
    UserConstraintValidationException(
    msg,
    entity?.entity
)
)

/**
 * Kotlin properties are first mapped to their database names for this entity's type, then checked
 * on the reattached entity.
 */
fun <T : XdEntity> T.hasChangesExcept(properties: Iterable<KProperty1<T, Any?>>): Boolean {
    return reattach().hasChangesExcepting(properties.map { it.getDBName(this.javaClass.entityType) }.toTypedArray())
}

/**
 * The strings are passed straight through as database property names, with no mapping.
 */
fun <T : XdEntity> T.hasChangesExcept(properties: Collection<String>): Boolean {
    return reattach().hasChangesExcepting(properties.toTypedArray())
}
